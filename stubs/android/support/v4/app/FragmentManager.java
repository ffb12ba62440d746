/* Stand-in for the old Android support library, which no registry here serves: only the members that the app calls, each handed on to the platform class that does the work. */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }
}
