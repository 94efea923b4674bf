/*
 * Serves package fragments for a qualified name through packageCache, a function the storage
 * manager builds around the local FragmentLoader. On a lookup the loader calls the subclass's
 * loadPackageFragment and, when a fragment comes back, initializes it with the shared components
 * before returning it. setComponents must be called before the first lookup that reaches the
 * loader, because getComponents throws while the field is unset. Sub-package listing always
 * returns an empty collection.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public abstract class AbstractPackageFragmentProvider implements PackageFragmentSource {
   public final MemoizingStorage storageManager;
   public final MetadataFinder finder;
   public final ModuleDescriptor moduleDescriptor;
   /**
    * Not final and left null by the constructor; it is filled only through setComponents, and
    * getComponents throws until then.
    */
   public DeserializationComponents components;
   public final NullableMemoizedFunction<FqName, PackageFragment> packageCache;

   /**
    * May return null when no fragment exists for the name; the loader then yields null and
    * getPackageFragments wraps that result.
    */
   public abstract LoadedPackageFragment loadPackageFragment(FqName fqName);

   @Override
   public List<PackageFragment> getPackageFragments(FqName fqName) {
      Intrinsics.f(fqName, "fqName");
      // Lookups go through packageCache rather than calling loadPackageFragment directly, so the
      // storage manager's function decides when the loader runs.
      return ListsKt.listOfNotNull(this.packageCache.invoke(fqName));
   }

   public final DeserializationComponents getComponents() {
      DeserializationComponents components = this.components;
      if (components == null) {
         Intrinsics.t("components");
         // Reached only if Intrinsics.t returns; throw null then raises a NullPointerException, so
         // a null components value is never returned.
         throw null;
      } else {
         return components;
      }
   }

   public final void setComponents(DeserializationComponents components) {
      Intrinsics.f(components, "<set-?>");
      this.components = components;
   }

   public final MetadataFinder getFinder() {
      return this.finder;
   }

   public final ModuleDescriptor getModuleDescriptor() {
      return this.moduleDescriptor;
   }

   public final MemoizingStorage getStorageManager() {
      return this.storageManager;
   }

   @Override
   public Collection<FqName> getSubPackagesOf(FqName fqName, Function1<? super Name, Boolean> nameFilter) {
      Intrinsics.f(fqName, "fqName");
      Intrinsics.f(nameFilter, "nameFilter");
      // Sub-packages are never reported, whatever the name or filter; both arguments are only
      // null-checked.
      return EmptyCollections.emptyCollection();
   }

   public AbstractPackageFragmentProvider(MemoizingStorage storageManager, MetadataFinder finder, ModuleDescriptor moduleDescriptor) {
      Intrinsics.f(storageManager, "storageManager");
      Intrinsics.f(finder, "finder");
      Intrinsics.f(moduleDescriptor, "moduleDescriptor");
      this.storageManager = storageManager;
      this.finder = finder;
      this.moduleDescriptor = moduleDescriptor;

      // Loads a package fragment by name and hands it the components once loaded.
      final class FragmentLoader extends Lambda<PackageFragment> implements Function1<FqName, PackageFragment> {
         @Override
         public final PackageFragment invoke(FqName fqName) {
            Intrinsics.f(fqName, "fqName");
            LoadedPackageFragment fragment = AbstractPackageFragmentProvider.this.loadPackageFragment(fqName);
            if (fragment != null) {
               // The fragment is handed the shared components before anyone receives it, which is
               // why setComponents has to run first.
               fragment.initialize(AbstractPackageFragmentProvider.this.getComponents());
            } else {
               fragment = null;
            }

            return fragment;
         }

         public FragmentLoader() {
            super(1);
         }
      }

      // Created after the three final fields are set, because the loader reaches back into this
      // instance for loadPackageFragment and getComponents.
      this.packageCache = this.storageManager.createNullableMemoizedFunction(new FragmentLoader());
   }
}
