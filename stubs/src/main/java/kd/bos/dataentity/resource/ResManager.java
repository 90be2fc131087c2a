package kd.bos.dataentity.resource;

/**
 * Stand-in for the platform's resource manager. No resource files exist, so a text is returned as
 * given (the args are not applied; callers format the text themselves).
 */
public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
