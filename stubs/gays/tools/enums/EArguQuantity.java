// Stand-in for EArguQuantity of the maker's own gays.tools library, which no registry serves:
// only the constants that alneno.tk.Eval uses.
package gays.tools.enums;

/**
 * How many values an argument takes.
 */
public enum EArguQuantity
        {
        SINGLE
        }
