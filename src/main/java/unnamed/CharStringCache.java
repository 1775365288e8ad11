/*
 * Returns a String for a char range, reusing a String already held in the hashed slot when its
 * characters match, so repeated ranges share one instance.
 */
package unnamed;

final class CharStringCache {
   private final String[] cache = new String[512];

   public String intern(char[] chars, int start, int length) {
      int offset = 0;
      int hash = 0;
      for(int index = start; index < start + length; ++index) {
         hash = hash * 31 + chars[index];
      }

      int mixed = hash >>> 20 ^ hash >>> 12 ^ hash;
      // The mask 511 keeps the slot in 0..511. Each slot holds one string, so a different string
      // that hashes there, or one of another length, replaces it.
      int slot = this.cache.length - 1 & (mixed ^ mixed >>> 7 ^ mixed >>> 4);
      String cached = this.cache[slot];
      if(cached != null && cached.length() == length) {
         for(; offset < length; ++offset) {
            if(cached.charAt(offset) != chars[start + offset]) {
               cached = new String(chars, start, length);
               this.cache[slot] = cached;
               return cached;
            }
         }
         return cached;
      }

      cached = new String(chars, start, length);
      this.cache[slot] = cached;
      return cached;
   }
}
