// Stand-in for SetOP of the maker's own flib utility library, which no registry serves: only the
// members that alneno.tk.Eval calls, written from those calls.
package flib.util;

import java.util.Set;
import java.util.TreeSet;

/**
 * Set operations that leave their arguments as they are.
 */
public class SetOP<T>
        {
        /**
         * Returns a new set holding the members of a that are not in b.
         */
        public Set<T> DIFF(Set<T> a, Set<T> b)
                {
                Set<T> diff=new TreeSet<T>(a);
                diff.removeAll(b);
                return diff;
                }
        }
