/*
 * Memberless marker annotation that is kept in class files but is not readable by runtime
 * reflection.
 */
package lorrevio.di;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS) public @interface ApplicationScope {
}
