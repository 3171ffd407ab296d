/**
 * The top graph window of a node.
 */
class TopGraph extends GraphFrame
{
    TopGraph(ButtonController ctrl, DataSource dataSource, String type)
    {
        super(ctrl, dataSource, type);
    }
}
