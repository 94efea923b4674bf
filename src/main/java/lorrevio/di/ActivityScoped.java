/*
 * Memberless marker annotation that is kept at runtime for reflection and listed in Javadoc.
 */
package lorrevio.di;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Documented
@Retention(RetentionPolicy.RUNTIME)
public @interface ActivityScoped
{
}
