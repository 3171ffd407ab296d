/**
 * Client settings. secure makes the client use https.
 */
class Settings
{
    static boolean secure = false;
}
