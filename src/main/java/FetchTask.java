/**
 * One image request for the TaskQueue: the image name and base, and where the image goes when
 * loaded (kind 0 a view's texture, 1 an overlay's background, 2 an item's image, 3 a map icon,
 * 7 a tree node's icon).
 */
class FetchTask
{
    String name;
    int id;
    ButtonController owner;
    ImageOverlay overlay;
    Hotspot item;
    int index;
    int kind;
    String base;
    Object data;
    TreeNodeEntry node;
    Object extra;
    GlPlotView view;

    FetchTask(String name, int id, ButtonController owner, ImageOverlay overlay, Hotspot item, int index, int kind,
        String base, Object data, TreeNodeEntry node, Object extra, GlPlotView view)
    {
        this.name = name;
        this.id = id;
        this.owner = owner;
        this.overlay = overlay;
        this.item = item;
        this.index = index;
        this.kind = kind;
        this.base = base;
        this.data = data;
        this.node = node;
        this.extra = extra;
        this.view = view;
    }
}
