// Stand-in for ArguConfig of the maker's own gays.tools library, which no registry serves: only
// the members that alneno.tk.Eval calls, written from those calls.
package gays.tools;

import gays.tools.enums.EArguQuantity;
import gays.tools.enums.EArguRestrict;

/**
 * One argument's description, quantity and restriction, held for ArguParser.
 */
public class ArguConfig
        {
        final String description;
        final EArguQuantity quantity;
        final EArguRestrict restrict;

        public ArguConfig(String description, EArguQuantity quantity)
                {
                this(description, quantity, null);
                }

        public ArguConfig(String description, EArguQuantity quantity, EArguRestrict restrict)
                {
                this.description=description;
                this.quantity=quantity;
                this.restrict=restrict;
                }
        }
