/*
 * Places no child components; instead it sizes the GraphFrame itself, which must be the container
 * it serves. The preferred and minimum sizes are the frame's content size or minimum size plus
 * insets. layoutContainer uses fixedWidth and fixedHeight until the frame is ready. After that it
 * follows the user's resize, keeping the content ratio and the frame's limits, and then calls
 * onLayoutDone.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class GraphLayout implements LayoutManager
{
  public GraphLayout()
  {
  }
  
  public void addLayoutComponent(String name, Component comp)
  {
  }
  
  public void removeLayoutComponent(Component comp)
  {
  }
  
  public Dimension preferredLayoutSize(Container parent)
  {
    GraphFrame frame = (GraphFrame)parent;
    
    Insets insets = frame.insets();
    
    return new Dimension(
      frame.contentWidth + 
      insets.left + insets.right, 
      frame.contentHeight + 
      insets.top + insets.bottom);
  }
  
  public Dimension minimumLayoutSize(Container parent)
  {
    GraphFrame frame = (GraphFrame)parent;
    
    Insets insets = frame.insets();
    
    return new Dimension(
      frame.minWidth + insets.left + insets.right, 
      frame.minHeight + insets.top + insets.bottom);
  }
  
  public void layoutContainer(Container parent)
  {
    GraphFrame frame = (GraphFrame)parent;
    
    if (frame == null)
        return;
    
    Insets insets = frame.insets();
    int newWidth;
    int newHeight;
    
    if (insets == null)
    {
        return;
    }
    
    if (!frame.ready)
    {
      newWidth = frame.fixedWidth;
      newHeight = frame.fixedHeight;
    }
    else
    {
      Dimension containerSize = frame.size();
      
      int innerWidth = containerSize.width - insets.left - insets.right;
      int innerHeight = containerSize.height - insets.top - insets.bottom;
      
      // When the inner size already matches, the layout does nothing, which also skips
      // onLayoutDone.
      if ((innerWidth == frame.contentWidth) && (innerHeight == frame.contentHeight))
        return;
      
      frame.contentWidth = innerWidth;
      
      // The larger inner dimension sets the width and the height follows the ratio; with ratio
      // 0.859, dragging to an inner 800 × 900 gives content 900 × 773.
      if (innerHeight > innerWidth)
        frame.contentWidth = innerHeight;
      
      frame.contentHeight = (int)(frame.contentWidth * frame.scaleRatio);
      
      // Limits replace both dimensions as a pair, so a clamped size is exactly the minimum or
      // maximum pair the constructor computed.
      if ((frame.contentWidth < frame.minWidth) || 
        (frame.contentHeight < frame.minHeight))
      {
        frame.contentWidth = frame.minWidth;
        frame.contentHeight = frame.minHeight;
      }
      if ((frame.contentWidth > frame.maxWidth) || 
        (frame.contentHeight > frame.maxHeight))
      {
        frame.contentWidth = frame.maxWidth;
        frame.contentHeight = frame.maxHeight;
      }
      
      newWidth = frame.contentWidth;
      newHeight = frame.contentHeight;
    }
    
    frame.resize(
      newWidth + insets.left + insets.right, 
      newHeight + insets.top + insets.bottom);
    
    frame.onLayoutDone();
  }
}
