// Stand-in for ArguParser of the maker's own gays.tools library, which no registry serves: only
// the members that alneno.tk.Eval calls, written from those calls.
package gays.tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a command line against argument definitions keyed by their comma-separated aliases, such
 * as "-s,--Subtask". An alias followed by a token takes that token as its value; other tokens are
 * passed over.
 */
public class ArguParser
        {
        /**
         * The arguments that showArgus lists, one alias each, in order.
         */
        public List<String> arguRegList=new ArrayList<String>();
        /**
         * When true, showArgus also names each argument's quantity and restriction.
         */
        public boolean showAA=true;
        private HashMap<String, Object> defineOfArgu;
        private HashMap<String, String> keyOfAlias=new HashMap<String, String>();
        private HashMap<String, String> valueOfKey=new HashMap<String, String>();

        public ArguParser(HashMap<String, Object> defineOfArgu, String[] args)
                {
                this.defineOfArgu=defineOfArgu;
                for (String key : defineOfArgu.keySet())
                        for (String alias : key.split(","))
                                keyOfAlias.put(alias.trim(), key);
                for (int i=0; i+1<args.length; i++)
                        {
                        String key=keyOfAlias.get(args[i]);
                        if (key!=null)
                                valueOfKey.put(key, args[++i]);
                        }
                }

        public void showArgus()
                {
                for (String alias : arguRegList)
                        {
                        String key=keyOfAlias.get(alias);
                        ArguConfig ac=(ArguConfig)defineOfArgu.get(key);
                        if (showAA)
                                System.out.printf("\t%s: %s [%s, %s]\n", key, ac.description, ac.quantity, ac.restrict);
                        else
                                System.out.printf("\t%s: %s\n", key, ac.description);
                        }
                }

        public boolean isSet(String alias)
                {
                return getArguValue(alias)!=null;
                }

        public String getArguValue(String alias)
                {
                return valueOfKey.get(keyOfAlias.get(alias));
                }

        public int getArguIntValue(String alias)
                {
                return Integer.parseInt(getArguValue(alias));
                }
        }
