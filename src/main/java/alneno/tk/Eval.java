/*
 * Scores a spelling-check system's result file against a ground-truth file and reports metrics for
 * one of two subtasks chosen on the command line. main validates the arguments and calls S1 or S2.
 * Each subtask reads the truth file and then the result file into the shared static maps. It then
 * sorts truth sentence ids into outcome sets by comparing each id's position set with the
 * system's, and derives ratios from the set sizes. With an output file, each subtask writes the
 * metrics and per-category id listings through Output, which drains a sorted queue of ids;
 * otherwise only the metrics go to standard output. main calls exactly one subtask per run, and
 * nothing in this class clears the static maps.
 */
package alneno.tk;

import flib.util.SetOP;
import flib.util.io.QSReader;
import flib.util.io.QSWriter;

import gays.tools.ArguConfig;
import gays.tools.ArguParser;
import gays.tools.enums.EArguQuantity;
import gays.tools.enums.EArguRestrict;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.TreeSet;

public class Eval
        {
        /**
         * Maps each truth sentence id to its set of error positions, compared as trimmed strings,
         * so "3" and "03" are different positions. An id whose record has no positions maps to an
         * empty set, and only the first record for an id is kept.
         */
        public static HashMap<String, Set<String>> tMap=new HashMap<String, Set<String>>();
        /**
         * Holds the truth correction words keyed by "id-position": a record A1,3,word stores key
         * A1-3 with value word. Only S2 fills it.
         */
        public static HashMap<String, String> twMap=new HashMap<String, String>();
        /**
         * Maps each system result id to its set of reported positions, filled like tMap from the
         * input file. Output reads it to print positions, so the listings show what the system
         * returned rather than the truth.
         */
        public static HashMap<String, Set<String>> iMap=new HashMap<String, Set<String>>();
        /**
         * Holds the system correction words keyed by "id-position". Only S2 fills it, and it is
         * compared with twMap key by key.
         */
        public static HashMap<String, String> iwMap=new HashMap<String, String>();

        /**
         * Formats a ratio with four decimals and strips trailing zeros and a trailing point, e.g.
         * 0.642857 becomes "0.6429" and 0.5 becomes "0.5000" and then "0.5".
         */
        public static String DoubleToStr(double d)
                {
                String ds=String.format("%.04f", d);
                // Each pass removes one trailing zero or point, so for 0.0 the string "0.0000"
                // shrinks through "0." to "0" and then to the empty string.
                while (ds.endsWith("0") || ds.endsWith("."))
                        ds=ds.substring(0, ds.length()-1);

                // An emptied string is turned back into "0". NaN and Infinity, which a zero
                // denominator produces, end in neither character and pass through unchanged.
                return ds.length()>0 ? ds : "0";
                }

        /**
         * Holds the report title and Part 1 banner, written by S1 in one call. The text carries
         * its own CRLF breaks, whereas S2 writes the same lines one by one.
         */
        public static String HEADER="[SIGHAN-7] Bake-off: Chinese Spelling Check Task\r\n" +
                        "\r\n" +
                        "==========================================================\r\n" +
                        "Part 1: Overall Performance\r\n" +
                        "==========================================================\r\n" ;

        /**
         * Short form for plain listings: ids only, no words, and the block ends with a blank line.
         */
        public static void Output(PriorityQueue<String> keyPQ, QSWriter qsw, boolean showAll) throws IOException
                {
                Output(keyPQ, qsw, showAll, false, false);
                }

        /**
         * Writes every id in keyPQ as one block of "|"-separated cells, ten per row, and leaves
         * the queue empty, so callers can refill the same queue for the next block. With showAll
         * each cell becomes "(id,pos,...)" built from the system's positions in iMap, and withWord
         * adds the truth word after each position. isLast suppresses the closing line breaks.
         */
        public static void Output(PriorityQueue<String> keyPQ, QSWriter qsw, boolean showAll, boolean withWord, boolean isLast) throws IOException
                {
                // Counts the cells written; the count is used both to break rows and to decide how
                // to close the block.
                int lc=0;
                while (true)
                        {
                        if (keyPQ.isEmpty())
                                break;
                        // poll returns ids in ascending String order, so "10" comes before "2"; an
                        // id added to the queue twice would be printed twice.
                        String key=keyPQ.poll();
                        if (!showAll)
                                qsw.append(String.format("%s | ", key));
                        else
                                {
                                // Positions come from the system's map, not the truth. An id with
                                // no result record or with an empty set therefore prints as
                                // "(id,0)".
                                Set<String> iSet=iMap.get(key);
                                StringBuffer outBuf=new StringBuffer(String.format("(%s", key));
                                if (iSet!=null && iSet.size()>0)
                                        {
                                        for (String c : iSet)
                                                {
                                                outBuf.append(String.format(",%s", c));
                                                // The word is looked up in twMap under the same
                                                // "id-pos" key; a pair missing there is formatted as
                                                // "null".
                                                if (withWord)
                                                        outBuf.append(String.format(",%s", twMap.get(String.format("%s-%s", key, c))));
                                                }
                                        }
                                else
                                        outBuf.append(",0");
                                outBuf.append(")");
                                qsw.append(String.format("%s | ", outBuf.toString()));
                                }
                        lc++;
                        // Ends the row after every tenth cell, e.g. 25 ids give rows of 10, 10 and
                        // 5.
                        if (lc%10==0)
                                qsw.line("");
                        }
                // When the count is a multiple of ten, including an empty queue, the last row is
                // already ended, so one line call gives the blank separator. Otherwise the first
                // call ends the partial row and the second adds the blank line.
                if (!isLast)
                        {
                        qsw.line("");
                        if (lc%10>0)
                                qsw.line("");
                        }
                }

        /**
         * Command-line entry: -s picks the subtask, -i and -t name the result and truth files, and
         * -o optionally names the report file. The checks run in the order -i, -t, -o, -s, and any
         * failure prints an error and returns without scoring; missing or bad arguments also print
         * the usage text.
         */
        public static void main(String[] args) throws Exception
                {
                HashMap<String, Object> defineOfArgu = new HashMap<String, Object>();
                defineOfArgu.put("-s,--Subtask", new ArguConfig("1 for subtask-1 or 2 for subtask-2 (required)", EArguQuantity.SINGLE, EArguRestrict.Required));
                defineOfArgu.put("-i,--Input", new ArguConfig("file path of the system results (required)", EArguQuantity.SINGLE, EArguRestrict.Required));
                defineOfArgu.put("-t,--Truth", new ArguConfig("file path of the ground truth (required)", EArguQuantity.SINGLE, EArguRestrict.Required));
                defineOfArgu.put("-o,--Output", new ArguConfig("file path of the detailed evaluation report (optional)", EArguQuantity.SINGLE));

                ArguParser parser = new ArguParser(defineOfArgu, args);
                parser.arguRegList.add("-s");
                parser.arguRegList.add("-i");
                parser.arguRegList.add("-t");
                parser.arguRegList.add("-o");
                parser.showAA=false;

                // With no arguments at all, only the usage text is printed.
                if (args.length==0)
                        {
                        parser.showArgus();
                        System.out.println();
                        return;
                        }

                File input=null, truth=null, output=null;
                if (parser.isSet("-i"))
                        {
                        input=new File(parser.getArguValue("-i"));
                        // A missing input file is reported without the usage text, unlike a
                        // missing argument.
                        if (!input.exists())
                                {
                                System.err.printf("\t[Error] Input File='%s' doesn't exist!\n\n", input.getAbsolutePath());
                                return;
                                }
                        if (parser.isSet("-t"))
                                {
                                truth=new File(parser.getArguValue("-t"));
                                if (!truth.exists())
                                        {
                                        System.err.printf("\t[Error] Truth File='%s' doesn't exist!\n\n", truth.getAbsolutePath());
                                        return;
                                        }
                                if (parser.isSet("-o"))
                                        {
                                        output=new File(parser.getArguValue("-o"));
                                        // createNewFile makes an empty file if none exists, and
                                        // its false result for an existing file is ignored. The
                                        // report itself is written later by the subtask.
                                        output.createNewFile();
                                        }
                                if (parser.isSet("-s"))
                                        {
                                        // Only 1 and 2 are accepted; the chosen subtask does all
                                        // reading, scoring and reporting.
                                        int st=parser.getArguIntValue("-s");
                                        if (st==1)
                                                S1(input, output, truth);
                                        else
                                        if (st==2)
                                                S2(input, output, truth);
                                        else
                                                {
                                                System.err.printf("\t[Error] Argument '-s' can only be '1' or '2'!\n\n");
                                                parser.showArgus();
                                                System.out.println();
                                                return;
                                                }
                                        }
                                else
                                        {
                                        System.err.printf("\t[Error] Argument '-s' is required!\n\n");
                                        parser.showArgus();
                                        System.out.println();
                                        return;
                                        }
                                }
                        else
                                {
                                System.err.printf("\t[Error] Argument '-t' is required!\n\n");
                                parser.showArgus();
                                System.out.println();
                                return;
                                }
                        }
                else
                        {
                        System.err.printf("\t[Error] Argument '-i' is required!\n\n");
                        parser.showArgus();
                        System.out.println();
                        return;
                        }
                // Prints a blank line after the subtask's output; error paths return before
                // reaching it.
                System.out.println();
                }

        /**
         * 1st-line Location Accuracy: LEN(tp2Set)/LEN(tMap)
         * 2nd-line Correction Accuracy: LEN(tpSet)/LEN(tMap)
         * 3rd-line Correction Precision: LEN(tpSet)/LEN(iPosSet)
         *
         * @param input
         * @param output
         * @param truth
         * @throws Exception
         */
        public static void S2(File input, File output, File truth) throws Exception
                {
                int t_pass=0;
                Set<String> tPosSet=new TreeSet<String>();
                // Collects ids whose result record has at least one position-word pair. Its size
                // is the Correction Precision denominator.
                Set<String> iPosSet=new TreeSet<String>();

                //Read the truth
                QSReader qsr=new QSReader(truth);
                // The skip flags are set once, and the same reader is later reopened on the input
                // file.
                qsr.skipEmptyLine=true;
                qsr.skipCommentLine=true;
                qsr.open();

                //Init the truth map
                for (String line : qsr)
                        {
                        // A record is the id followed by position,word pairs, so a well-formed
                        // line splits into an odd number of fields, e.g. A1,3,word,7,word2 gives
                        // five.
                        line=line.trim();
                        String[] items=line.split(",");
                        // Only the first record per id is used; later records for the same id only
                        // raise a duplicate warning, even if they are malformed.
                        Set<String> pSet=tMap.get(items[0].trim());
                        if (pSet==null)
                                {
                                // An even count above one means a field is left without its pair,
                                // so the line is skipped.
                                if (items.length>1 && items.length%2==0)
                                        {
                                        System.err.printf("\t[Warn] Illegal Truth Record='%s'!\n", line);
                                        continue;
                                        }
                                pSet=new TreeSet<String>();
                                tMap.put(items[0].trim(), pSet);
                                // An id alone marks a sentence without errors: it keeps an empty
                                // position set and no word entries.
                                if (items.length==1)
                                        {
                                        t_pass++;
                                        continue;
                                        }
                                tPosSet.add(items[0].trim());
                                // Each position is stored in the set and its word under "id-pos".
                                // A position repeated within one record keeps the later word.
                                for (int i=1; i<items.length; i+=2)
                                        {
                                        items[i]=items[i].trim();
                                        items[i+1]=items[i+1].trim();
                                        twMap.put(String.format("%s-%s", items[0].trim(), items[i]), items[i+1]);
                                        pSet.add(items[i]);
                                        }
                                }
                        else
                                System.err.printf("\t[Warn] Duplicate Truth Record='%s'!\n", items[0]);
                        }
                System.out.printf("\t[Info] Truth has %d records...\n", tMap.size());

                //Init the input map
                qsr.reopen(input);
                // The result file uses the same record format and the same validation, filling
                // iMap, iwMap and iPosSet.
                for (String line : qsr)
                        {
                        line=line.trim();
                        String[] items=line.split(",");
                        Set<String> pSet=iMap.get(items[0].trim());
                        if (pSet==null)
                                {
                                if (items.length>1 && items.length%2==0)
                                        {
                                        System.err.printf("\t[Warn] Illegal Result Record='%s'!\n", line);
                                        continue;
                                        }
                                pSet=new TreeSet<String>();
                                iMap.put(items[0].trim(), pSet);
                                if (items.length==1)
                                        {
                                        t_pass++;
                                        continue;
                                        }
                                iPosSet.add(items[0].trim());
                                for (int i=1; i<items.length; i+=2)
                                        {
                                        items[i]=items[i].trim();
                                        items[i+1]=items[i+1].trim();
                                        iwMap.put(String.format("%s-%s", items[0].trim(), items[i]), items[i+1]);
                                        pSet.add(items[i]);
                                        }
                                }
                        else
                                System.err.printf("\t[Warn] Duplicate Result Record='%s'!\n", items[0]);
                        }
                System.out.printf("\t[Info] Result has %d records...\n", iMap.size());
                qsr.close();

                //Calculate
                Iterator<Map.Entry<String, Set<String>>> iter=tMap.entrySet().iterator();
                Set<String> fpSet=new TreeSet<String>();
                Set<String> tpSet=new TreeSet<String>();
                Set<String> tp2Set=new TreeSet<String>();
                Set<String> fnSet=new TreeSet<String>();
                Set<String> tnSet=new TreeSet<String>();
                Set<String> fwSet=new TreeSet<String>();
                while (iter.hasNext())
                        {
                        Map.Entry<String, Set<String>> ety=iter.next();
                        Set<String> iset=iMap.get(ety.getKey());
                        // A truth id with no result record counts as a miss. An id whose position
                        // set differs is left out of every set here.
                        if (iset!=null)
                                {
                                // TreeSet equality compares contents, so the order of pairs in the
                                // two files does not matter. Two empty sets are equal, so an
                                // error-free sentence the system also left alone lands in both
                                // tp2Set and tpSet.
                                if (iset.equals(ety.getValue()))
                                        {
                                        tp2Set.add(ety.getKey());
                                        boolean em=true;
                                        for (String key : iset)
                                                {
                                                String wk=String.format("%s-%s", ety.getKey(), key);
                                                // Because all positions agree, every key exists in
                                                // twMap. The words must match exactly after
                                                // trimming, and the first mismatch excludes the id
                                                // from tpSet.
                                                if (!twMap.get(wk).equals(iwMap.get(wk)))
                                                        {
                                                        em=false;
                                                        break;
                                                        }
                                                }
                                        if (em)
                                                tpSet.add(ety.getKey());
                                        }
                                }
                        else
                                fnSet.add(ety.getKey());
                        }

                //Cal Metrics
                double lac=(double)tp2Set.size()/tMap.size();
                // Example: 100 truth ids, 60 with matching positions and 45 also with matching
                // words, give a Location Accuracy of 0.6 and a Correction Accuracy of 0.45.
                double cac=(double)tpSet.size()/tMap.size();
                // Precision divides by the ids the system corrected, e.g. 45/70 prints as 0.6429.
                // With no such ids, the double division yields NaN or Infinity instead of
                // throwing.
                double cpn=(double)tpSet.size()/iPosSet.size();

                //Output
                PriorityQueue<String> keyPQ=new PriorityQueue<String>();
                SetOP<String> sop=new SetOP<String>();
                QSWriter qsw=null;
                // Without -o, only the three metric lines are printed to standard output.
                if (output!=null)
                        {
                        qsw=new QSWriter(output);
                        qsw.line("[SIGHAN-7] Bake-off: Chinese Spelling Check Task");
                        qsw.line("");
                        qsw.line("==========================================================");
                        qsw.line("Part 1: Overall Performance");
                        qsw.line("==========================================================");
                        qsw.line("");
                        qsw.line(String.format("Location Accuracy = %s (%d/%d)", DoubleToStr(lac), tp2Set.size(), tMap.size()));
                        qsw.line(String.format("Correction Accuracy = %s (%d/%d)", DoubleToStr(cac), tpSet.size(), tMap.size()));
                        qsw.line(String.format("Correction Precision = %s (%d/%d)", DoubleToStr(cpn), tpSet.size(), iPosSet.size()));
                        qsw.line("");
                        qsw.line("");
                        qsw.line("==========================================================");
                        qsw.line("Part 2: Details");
                        qsw.line("==========================================================");
                        qsw.line("");
                        qsw.line(String.format("# of all testing sentences: %d", tMap.size()));
                        // Each block fills the shared queue and Output drains it, so a block never
                        // carries ids over from the previous one.
                        keyPQ.addAll(tMap.keySet());
                        Output(keyPQ, qsw, false);
                        // This count includes result records that hold only an id.
                        qsw.line(String.format("# of sentences the system returns corrections: %d", iMap.size()));
                        keyPQ.addAll(iMap.keySet());
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences correctly detected the error location: %d", tp2Set.size()));
                        keyPQ.addAll(tp2Set);
                        Output(keyPQ, qsw, true);
                        qsw.line(String.format("# of sentences correctly corrected the error: %d", tpSet.size()));
                        keyPQ.addAll(tpSet);
                        // The final block lists the exactly correct ids with their truth words and
                        // ends without trailing blank lines.
                        Output(keyPQ, qsw, true, true, true);
                        qsw.close();
                        }
                else
                        {
                        System.out.printf("Location Accuracy = %s (%d/%d)\r\n", DoubleToStr(lac), tp2Set.size(), tMap.size());
                        System.out.printf("Correction Accuracy = %s (%d/%d)\r\n", DoubleToStr(cac), tpSet.size(), tMap.size());
                        System.out.printf("Correction Precision = %s (%d/%d)\r\n", DoubleToStr(cpn), tpSet.size(), iPosSet.size());
                        }
                }

        /**
         * 1st-line False-Alarm Rate: LEN(fpSet)/t_pass
         * 2nd-line Detection Accuracy: (LEN(tp2Set)+LEN(tnSet))/LEN(tMap)
         * 3rd-line Detection Precision: LEN(tp2Set)/(LEN(tpSet)+LEN(fpSet)+LEN(fwSet))
         * 4th-line Detection Recall: LEN(tp2Set)/(LEN(tMap)-t_pass)
         * 5th-line Detection F-Score: 2*dpc*drc/(dpc+drc)
         * 6th-line Error Location Accuracy: (LEN(tpSet)+LEN(tnSet))/LEN(tMap)
         * 7th-line Error Location Precision: LEN(tpSet)/(LEN(tpSet)+LEN(fpSet)+LEN(fwSet))
         * 8th-line Error Location Recall: LEN(tpSet)/(LEN(tMap)-t_pass)
         * 9th-line Error Location F-Score: 2*elp*elr/(elp+elr)
         *
         * @param input
         * @param output
         * @param truth
         * @throws Exception
         */
        public static void S1(File input, File output, File truth) throws Exception
                {
                // Counts truth sentences without errors, i.e. records holding only an id or only
                // "0" offsets. It is the False-Alarm Rate denominator, and subtracting it from
                // tMap's size gives the number of sentences with errors.
                int t_pass=0;
                Set<String> tPosSet=new TreeSet<String>();
                Set<String> iPosSet=new TreeSet<String>();

                //Read the truth
                QSReader qsr=new QSReader(truth);
                qsr.skipEmptyLine=true;
                qsr.skipCommentLine=true;
                qsr.open();

                //Init the truth map
                for (String line : qsr)
                        {
                        // A record is the id followed by error offsets, e.g. B2,5,12, while "B2"
                        // alone or "B2,0" declares no error. No field count is validated here.
                        line=line.trim();
                        String[] items=line.split(",");
                        Set<String> pSet=tMap.get(items[0].trim());
                        if (pSet==null)
                                {
                                pSet=new TreeSet<String>();
                                tMap.put(items[0].trim(), pSet);
                                if (items.length==1)
                                        {
                                        t_pass++;
                                        continue;
                                        }
                                for (int i=1; i<items.length; i++)
                                        {
                                        items[i]=items[i].trim();
                                        if (!items[i].equals("0"))
                                                //Don't care "no error" record that offset equals '0'.
                                                pSet.add(items[i]);
                                        }
                                //If pSet.size()==0, it means that it only contains 0.
                                if (pSet.size()==0)
                                        {
                                        t_pass++;
                                        continue;
                                        }
                                // Only ids with at least one nonzero offset are recorded as
                                // erroneous, so tPosSet and t_pass together cover each truth id
                                // once.
                                tPosSet.add(items[0].trim());
                                }
                        else
                                System.err.printf("\t[Warn] Duplicate Truth Record='%s'!\n", items[0]);
                        }
                System.out.printf("\t[Info] Truth has %d records...\n", tMap.size());

                //Init the input map
                qsr.reopen(input);
                for (String line : qsr)
                        {
                        line=line.trim();
                        String[] items=line.split(",");
                        Set<String> pSet=iMap.get(items[0].trim());
                        if (pSet==null)
                                {
                                pSet=new TreeSet<String>();
                                iMap.put(items[0].trim(), pSet);
                                // An id-only result record is kept as an empty set, meaning the
                                // system found no error; it counts in iMap but not in iPosSet.
                                if (items.length!=1)
                                        {
                                        for (int i=1; i<items.length; i++)
                                                {
                                                items[i]=items[i].trim();
                                                if (!items[i].equals("0"))
                                                        //Don't care "no error" record that offset equals '0'.
                                                        pSet.add(items[i]);
                                                }
                                        //If pSet.size()==0, it means that it only contains 0.
                                        if (pSet.size() > 0)
                                                iPosSet.add(items[0].trim());
                                        }
                                }
                        else
                                System.err.printf("\t[Warn] Duplicate Result Record='%s'!\n", items[0]);
                        }
                System.out.printf("\t[Info] Result has %d records...\n", iMap.size());
                qsr.close();

                //Calculate
                Iterator<Map.Entry<String, Set<String>>> iter=tMap.entrySet().iterator();
                // Every truth id ends up in exactly one of tpSet, fpSet, fnSet, tnSet and fwSet.
                // tp2Set is the union of tpSet and fwSet, i.e. the sentences where an error was
                // detected at any location.
                Set<String> fpSet=new TreeSet<String>();
                Set<String> tpSet=new TreeSet<String>();
                Set<String> tp2Set=new TreeSet<String>();
                Set<String> fnSet=new TreeSet<String>();
                Set<String> tnSet=new TreeSet<String>();
                Set<String> fwSet=new TreeSet<String>();
                while (iter.hasNext())
                        {
                        Map.Entry<String, Set<String>> ety=iter.next();
                        Set<String> iset=iMap.get(ety.getKey());
                        if (iset!=null)
                                {
                                Set<String> tset=ety.getValue();
                                // Identical offset sets are a correct answer: a true negative if
                                // both are empty, otherwise exact locations.
                                if (iset.equals(tset))
                                        {
                                        if (tset.size()==0)
                                                tnSet.add(ety.getKey());
                                        else
                                                {
                                                tpSet.add(ety.getKey());
                                                tp2Set.add(ety.getKey());
                                                }
                                        }
                                else
                                if (tset.size()==0)
                                        fpSet.add(ety.getKey());
                                else
                                if (iset.size()==0)
                                        fnSet.add(ety.getKey());
                                else
                                        {
                                        // Both sides report errors but at different offsets, which
                                        // counts for detection but not for location.
                                        fwSet.add(ety.getKey());
                                        tp2Set.add(ety.getKey());
                                        }
                                }
                        else
                                {
                                // A missing result record is read as no error reported, so an
                                // error-free sentence still counts as a true negative.
                                if (ety.getValue().size()==0)
                                        tnSet.add(ety.getKey());
                                else
                                        fnSet.add(ety.getKey());
                                }
                        }

                //Cal Metrics
                PriorityQueue<String> keyPQ=new PriorityQueue<String>();
                SetOP<String> sop=new SetOP<String>();
                // Counts sentences judged correctly on detection (tp2 plus tn) and on location (tp
                // plus tn).
                int mat2Cnt=tp2Set.size()+tnSet.size();
                int matCnt=tpSet.size()+tnSet.size();
                // Counts the sentences the system flagged: tp, fp and fw are exactly the truth ids
                // whose result set is nonempty.
                int iErr=tpSet.size()+fpSet.size()+fwSet.size();
                // Equals the number of erroneous truth sentences, which is the same as tPosSet's
                // size.
                int tPos=tMap.size()-t_pass;
                // Example: 10 truth ids, 4 without errors, with results giving 3 tp, 1 fw, 2 fn, 1
                // fp and 3 tn. Then far=1/4=0.25, dac=(4+3)/10=0.7, dpc=4/5=0.8, drc=4/6=0.6667,
                // fsc=0.7273, elc=6/10=0.6, elp=3/5=0.6, elr=3/6=0.5 and efs=0.5455.
                double far=(double)fpSet.size()/t_pass;
                double dac=(double)mat2Cnt/tMap.size();
                double dpc=(double)tp2Set.size()/iErr;
                double drc=(double)tp2Set.size()/tPos;
                // A zero denominator anywhere gives NaN or Infinity rather than an exception, and
                // fsc is NaN when both dpc and drc are 0.
                double fsc=2*dpc*drc/(dpc+drc);
                double elc=(double)matCnt/tMap.size();
                double elp=(double)tpSet.size()/iErr;
                double elr=(double)tpSet.size()/tPos;
                double efs=2*elp*elr/(elp+elr);

                //Output
                QSWriter qsw=null;
                if (output!=null)
                        {
                        qsw=new QSWriter(output);
                        // HEADER ends with its own line breaks, so a blank line follows the banner
                        // before the metrics.
                        qsw.line(HEADER);
                        qsw.line(String.format("False-Alarm Rate = %s (%d/%d)", DoubleToStr(far), fpSet.size(), t_pass));
                        qsw.line(String.format("Detection Accuracy = %s (%d/%d)", DoubleToStr(dac), mat2Cnt, tMap.size()));
                        qsw.line(String.format("Detection Precision = %s (%d/%d)", DoubleToStr(dpc), tp2Set.size(), iErr));
                        qsw.line(String.format("Detection Recall = %s (%d/%d)", DoubleToStr(drc), tp2Set.size(), tPos));
                        qsw.line(String.format("Detection F-Score = %s (2*%s*%s/(%s+%s))", DoubleToStr(fsc),
                                        DoubleToStr(dpc), DoubleToStr(drc), DoubleToStr(dpc), DoubleToStr(drc)));
                        qsw.line(String.format("Error Location Accuracy = %s (%d/%d)", DoubleToStr(elc), matCnt, tMap.size()));
                        qsw.line(String.format("Error Location Precision = %s (%d/%d)", DoubleToStr(elp), tpSet.size(), iErr));
                        qsw.line(String.format("Error Location Recall = %s (%d/%d)", DoubleToStr(elr), tpSet.size(), tPos));
                        qsw.line(String.format("Error Location F-Score = %s (2*%s*%s/(%s+%s))",
                                        DoubleToStr(efs), DoubleToStr(elp), DoubleToStr(elr), DoubleToStr(elp), DoubleToStr(elr)));
                        qsw.line("");
                        qsw.line("");
                        qsw.line("==========================================================");
                        qsw.line("Part 2: Details");
                        qsw.line("==========================================================");
                        qsw.line("");
                        qsw.line(String.format("# of all testing sentences: %d", tMap.size()));
                        keyPQ.addAll(tMap.keySet());
                        Output(keyPQ, qsw, false);
                        // Filling the queue before the heading line is harmless, because Output
                        // only drains it afterwards.
                        keyPQ.addAll(tPosSet);
                        qsw.line(String.format("# of testing sentences with errors: %d", tPosSet.size()));
                        Output(keyPQ, qsw, false);
                        // The same DIFF result is both counted in the heading and listed, so the
                        // two stay consistent.
                        Set<String> diff=sop.DIFF(tMap.keySet(), tPosSet);
                        keyPQ.addAll(diff);
                        qsw.line(String.format("# of testing sentences without errors: %d", diff.size()));
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences the system return as with errors: %d", iPosSet.size()));
                        keyPQ.addAll(iPosSet);
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences with false positive error detection results: %d", fpSet.size()));
                        keyPQ.addAll(fpSet);
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences with correctly error detected results: %d", tp2Set.size()));
                        keyPQ.addAll(tp2Set);
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences with correctly detected results: %d", mat2Cnt));
                        // tp2Set and tnSet are disjoint, so the queue holds mat2Cnt ids and none
                        // repeats.
                        keyPQ.addAll(tp2Set);
                        keyPQ.addAll(tnSet);
                        Output(keyPQ, qsw, false);
                        qsw.line(String.format("# of sentences with correct location detection: %d", matCnt));
                        // tpSet and tnSet are disjoint as well. showAll prints the system's
                        // offsets, and tn ids with no result or an empty set show as (id,0).
                        keyPQ.addAll(tpSet);
                        keyPQ.addAll(tnSet);
                        Output(keyPQ, qsw, true);
                        qsw.line(String.format("# of sentences with correct error locations: %d", tpSet.size()));
                        keyPQ.addAll(tpSet);
                        // Last block, without words because S1 stores none, and without closing
                        // blank lines.
                        Output(keyPQ, qsw, true, false, true);
                        qsw.close();
                        }
                else
                        {
                        // Without -o, the nine metric lines go to standard output with CRLF
                        // endings.
                        System.out.printf("False-Alarm Rate = %s (%d/%d)\r\n", DoubleToStr(far), fpSet.size(), t_pass);
                        System.out.printf("Detection Accuracy = %s (%d/%d)\r\n", DoubleToStr(dac), mat2Cnt, tMap.size());
                        System.out.printf("Detection Precision = %s (%d/%d)\r\n", DoubleToStr(dpc), tp2Set.size(), iErr);
                        System.out.printf("Detection Recall = %s (%d/%d)\r\n", DoubleToStr(drc), tp2Set.size(), tPos);
                        System.out.printf("Detection F-Score = %s (2*%s*%s/(%s+%s))\r\n", DoubleToStr(fsc),
                                DoubleToStr(dpc), DoubleToStr(drc), DoubleToStr(dpc), DoubleToStr(drc));
                        System.out.printf("Error Location Accuracy = %s (%d/%d)\r\n", DoubleToStr(elc), matCnt, tMap.size());
                        System.out.printf("Error Location Precision = %s (%d/%d)\r\n", DoubleToStr(elp), tpSet.size(), iErr);
                        System.out.printf("Error Location Recall = %s (%d/%d)\r\n", DoubleToStr(elr), tpSet.size(), tPos);
                        System.out.printf("Error Location F-Score = %s (2*%s*%s/(%s+%s))\r\n",
                                DoubleToStr(efs), DoubleToStr(elp), DoubleToStr(elr), DoubleToStr(elp), DoubleToStr(elr));
                        }
                }
        }
