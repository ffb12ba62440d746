/* Stand-in for the old Android support library, which no registry here serves: only the members that the app calls, each handed on to the platform class that does the work. */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.CLASS)
public @interface NonNull {
}
