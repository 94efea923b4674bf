/*
 * Builds a cache key from a string id and another key. Equality and the hash both cover the two
 * parts, and the disk-cache digest is fed the id's UTF-8 bytes followed by whatever the wrapped
 * key adds. The exact-class check means an instance of a subclass is equal only to itself.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringSignature implements CacheKey {
   public final CacheKey signature;
   public final String id;

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      } else if (o != null && StringSignature.class == o.getClass()) {
         StringSignature other = (StringSignature)o;
         if (!this.id.equals(other.id)) {
            return false;
         } else {
            return this.signature.equals(other.signature);
         }
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      // Combines the id hash and the wrapped key's hash with a multiplier of 31, so both parts
      // affect the result, as equals requires.
      return this.id.hashCode() * 31 + this.signature.hashCode();
   }

   @Override
   public void updateDiskCacheKey(MessageDigest digest) throws UnsupportedEncodingException {
      // The id bytes go in first, then the wrapped key updates the same digest.
      digest.update(this.id.getBytes("UTF-8"));
      this.signature.updateDiskCacheKey(digest);
   }

   public StringSignature(String id, CacheKey signature) {
      this.id = id;
      this.signature = signature;
   }
}
