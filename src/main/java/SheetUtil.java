/**
 * Helpers for sheet windows.
 */
class SheetUtil
{
    /**
     * Makes the sheet displayable, so its components can be measured and drawn.
     */
    static void prepare(ButtonController sheet)
    {
        if (!sheet.isDisplayable())
            sheet.addNotify();
    }
}
