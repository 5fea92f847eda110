package tw.com.branovel.pl2303gmodemstatus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
