/*
 * Shows a borderless window with a centered bold message on white inside a 10-pixel red border,
 * centered on the screen and visible as soon as it is constructed; the caller must hide and
 * dispose it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

class SplashWindow extends JWindow
{
  String message;
  
  public SplashWindow(String message)
  {
    this.message = message;
    showSplash();
  }
  
  public void showSplash()
  {
    JPanel contentPane = (JPanel)getContentPane();
    int width = 450;
    int height = 115;
    
    contentPane.setBackground(Color.white);
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
    // Centering example: a 1920 × 1080 screen puts the 450 × 115 window at (735, 482).
    setBounds((screenSize.width - width) / 2, 
      (screenSize.height - height) / 2, 
      width, 
      height);
    
    JLabel label = new JLabel(message, SwingConstants.CENTER);
    label.setFont(new Font("Sans-Serif", Font.BOLD, 12));
    
    contentPane.add(label, BorderLayout.CENTER);
    contentPane.setBorder(BorderFactory.createLineBorder(new Color(156, 20, 20, 255), 10));
    
    setVisible(true);
  }
}
