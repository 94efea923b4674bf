/*
 * Process-wide login state shared between threads: whether a login is running, its job id and the
 * last login time. Every accessor is synchronized on the single instance, so a value written on
 * one thread is seen by reads on others.
 */
package apinew;

public class HttpInterceptorHolder {
    public static final String TAG = HttpInterceptorHolder.class.getSimpleName();

    /**
     * volatile is needed by the double-checked locking in getInstance, so no thread sees a
     * reference to a partly built instance.
     */
    public static volatile HttpInterceptorHolder instance;

    public boolean mLoginInProgress = false;
    public String mLoginJobId = "";
    public long mLastLoginTime = 0;

    public static HttpInterceptorHolder getInstance() {
        if (instance == null) {
            synchronized (HttpInterceptorHolder.class) {
                if (instance == null) {
                    instance = new HttpInterceptorHolder();
                }
            }
        }
        return instance;
    }

    public synchronized boolean isLoginInProgress() {
        return mLoginInProgress;
    }

    public synchronized void setLoginInProgress(boolean loginInProgress) {
        this.mLoginInProgress = loginInProgress;
    }

    public synchronized String getLoginJobId() {
        return mLoginJobId;
    }

    public synchronized void setLoginJobId(String loginJobId) {
        this.mLoginJobId = loginJobId;
    }

    public synchronized long getLastLoginTime() {
        return mLastLoginTime;
    }

    public synchronized void setLastLoginTime(long loginTime) {
        this.mLastLoginTime = loginTime;
    }
}
