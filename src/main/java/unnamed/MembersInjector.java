/*
 * Declares member injection into an existing instance, and a factory that builds an injector for a
 * given instance.
 */
package unnamed;

public interface MembersInjector<T> {
   void inject(T instance);

   public interface Factory2<T> {
      MembersInjector<T> create(T instance);
   }
}
