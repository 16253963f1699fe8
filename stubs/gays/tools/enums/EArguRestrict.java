// Stand-in for EArguRestrict of the maker's own gays.tools library, which no registry serves:
// only the constants that alneno.tk.Eval uses.
package gays.tools.enums;

/**
 * Whether an argument must be given. It is shown, not enforced.
 */
public enum EArguRestrict
        {
        Required
        }
