import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * The graph windows of a sheet by node id, the node in focus, and the time formats of graphs.
 * Times are epoch seconds, UTC.
 */
class DataSource
{
    int cursor = 0;
    TopGraph topGraphs[] = new TopGraph[256];
    BottomGraph bottomGraphs[] = new BottomGraph[256];
    SideGraph sideGraphs[] = new SideGraph[256];

    /**
     * {seconds, minutes, hours} of the day.
     */
    int[] toTimeParts(long t)
    {
        return new int[] {(int) (t % 60), (int) (t / 60 % 60), (int) (t / 3600 % 24)};
    }

    void toDateParts(String date[], String time[], long t)
    {
        date[0] = format("yyyy-MM-dd", t);
        time[0] = format("HH:mm:ss", t);
    }

    static String format(String pattern, long t)
    {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(t * 1000));
    }
}
