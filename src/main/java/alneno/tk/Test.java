/*
 * Prints a one-element TreeSet holding the string "0" to standard output.
 */
package alneno.tk;

import java.util.Set;
import java.util.TreeSet;

public class Test
    {
    public static void main(String[] args)
        {
        Set<String> pSet=new TreeSet<String>();
        pSet.add("0");
        System.out.printf("%s\n", pSet);
        }
    }
