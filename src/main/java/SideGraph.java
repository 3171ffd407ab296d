/**
 * The side graph window of a node.
 */
class SideGraph extends GraphFrame
{
    SideGraph(ButtonController ctrl, DataSource dataSource, String type)
    {
        super(ctrl, dataSource, type);
    }
}
