/*
 * Runs Eval.main end to end on small UTF-8 files written to a temporary folder, swaps System.out
 * and System.err for buffers while it runs, and then checks the printed metrics, the error and
 * warning text, the written report and the static maps Eval fills. Every Eval run goes through
 * run, which clears those static maps first, so one call never sees records left by an earlier
 * call. A few tests instead call DoubleToStr, Output and Test.main directly.
 */
package alneno.tk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import flib.util.io.QSWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.PriorityQueue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs Eval as a user does, on small files, and reads what it prints or writes.
 */
public class EvalTest
        {
        /**
         * tn A1 (truth "0", result alone), tp A2, fw A3, fn A4 (result "0"), fp A5 (truth alone),
         * fn A6 (no result line), X9 not in the truth.
         */
        static final String S1_TRUTH="# truth\nA1,0\nA2,3\nA3,5,7\n\nA4,2\nA5\nA6,4\n";
        /**
         * Traced through the expected subtask 1 figures: the truth's sentences without errors are
         * A1 and A5, and only A5 is flagged, giving a false-alarm rate of 1/2. Detection is right
         * for A1, A2 and A3, so 3/6. The flagged ids that are in the truth are A2, A3 and A5, so
         * precision is 2/3, because X9 is left out of that count. Recall is 2/4 over A2, A3, A4
         * and A6. Locations match only for A1 and A2, because "5" differs from "5,7", giving 2/6,
         * 1/3 and 1/4.
         */
        static final String S1_RESULT="# result\nA1\nA2,3\nA3,5\nA4,0\n\nA5,8\nX9,1\n";
        /**
         * B1 and B2 right, B3 right in location and wrong in its word, B4 without a result line.
         */
        static final String S2_TRUTH="B1\nB2,3,字\nB3,5,錯,7,誤\nB4,2,好\n";
        /**
         * Expected subtask 2 figures: locations match for B1, B2 and B3 (3/4), but B4 has no
         * result line. Words match only for B1 and B2 (2/4). Precision is 2/3 because B6 is not in
         * the truth and so is not counted among the returned corrections.
         */
        static final String S2_RESULT="B1\nB2,3,字\nB3,5,錯,7,對\nB6,1,a\n";

        /**
         * JUnit makes a new folder for each test and deletes it afterwards, so generated files
         * never collide and the fixed name report.txt can be reused in several tests.
         */
        @Rule
        public TemporaryFolder tmp=new TemporaryFolder();
        /**
         * Both are set by capture and hold only the last run's text, so assertions after a second
         * run in one test see only that run.
         */
        private String out, err;

        /**
         * Like Runnable, but run may throw checked exceptions, so the main methods can be passed
         * as lambdas.
         */
        interface Main
                {
                void run() throws Exception;
                }

        /**
         * Each call creates a new, uniquely named file. UTF-8 matters because the subtask 2 data
         * holds CJK characters.
         */
        private String file(String text) throws Exception
                {
                File f=tmp.newFile();
                Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
                return f.getPath();
                }

        /**
         * The original streams are restored in finally, so a main that throws does not leave later
         * tests printing into a buffer. In that case the exception propagates and out and err keep
         * their previous values.
         */
        private void capture(Main main) throws Exception
                {
                PrintStream o=System.out, e=System.err;
                ByteArrayOutputStream ob=new ByteArrayOutputStream(), eb=new ByteArrayOutputStream();
                System.setOut(new PrintStream(ob, true, "UTF-8"));
                System.setErr(new PrintStream(eb, true, "UTF-8"));
                try
                        {
                        main.run();
                        }
                finally
                        {
                        System.setOut(o);
                        System.setErr(e);
                        }
                out=ob.toString("UTF-8");
                err=eb.toString("UTF-8");
                }

        /**
         * The four maps are static, so without clearing them a second run would count records read
         * by the first, and the tMap checks in testArgumentChecks would prove nothing.
         */
        private void run(String... args) throws Exception
                {
                Eval.tMap.clear();
                Eval.twMap.clear();
                Eval.iMap.clear();
                Eval.iwMap.clear();
                capture(() -> Eval.main(args));
                }

        private String read(String path) throws Exception
                {
                return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
                }

        @Test
        public void testUsage() throws Exception
                {
                // With no arguments only the usage is printed: one tab-indented line per argument
                // in registration order, then an empty line.
                run();
                assertEquals("\t-s,--Subtask: 1 for subtask-1 or 2 for subtask-2 (required)\n"
                                + "\t-i,--Input: file path of the system results (required)\n"
                                + "\t-t,--Truth: file path of the ground truth (required)\n"
                                + "\t-o,--Output: file path of the detailed evaluation report (optional)\n\n", out);
                }

        @Test
        public void testArgumentChecks() throws Exception
                {
                String t=file(S1_TRUTH), r=file(S1_RESULT);
                // Each row holds the expected error text first and then the arguments. For missing
                // files only the message prefix is checked, because the path follows it.
                String[][] cases={
                        {"Argument '-i' is required", "-t", t, "-s", "1"},
                        {"Input File=", "-i", "no-such-file", "-t", t, "-s", "1"},
                        {"Argument '-t' is required", "-i", r, "-s", "1"},
                        {"Truth File=", "-i", r, "-t", "no-such-file", "-s", "1"},
                        {"Argument '-s' is required", "-i", r, "-t", t},
                        {"Argument '-s' can only be '1' or '2'", "-i", r, "-t", t, "-s", "3"}};
                for (String[] c : cases)
                        {
                        run(Arrays.copyOfRange(c, 1, c.length));
                        assertTrue(err, err.contains("[Error] "+c[0]));
                        // No [Info] line and an empty tMap together show that Eval stopped before
                        // loading the truth.
                        assertFalse(out, out.contains("[Info]"));
                        assertTrue(Eval.tMap.isEmpty());
                        }
                }

        @Test
        public void testSubtask1() throws Exception
                {
                // The two [Info] lines end in "\n" while the metric lines end in "\r\n", so the
                // exact endings are part of what is checked.
                run("-s", "1", "-i", file(S1_RESULT), "-t", file(S1_TRUTH));
                assertTrue(out, out.endsWith("\t[Info] Truth has 6 records...\n"
                                + "\t[Info] Result has 6 records...\n"
                                + "False-Alarm Rate = 0.5 (1/2)\r\n"
                                + "Detection Accuracy = 0.5 (3/6)\r\n"
                                + "Detection Precision = 0.6667 (2/3)\r\n"
                                + "Detection Recall = 0.5 (2/4)\r\n"
                                + "Detection F-Score = 0.5714 (2*0.6667*0.5/(0.6667+0.5))\r\n"
                                + "Error Location Accuracy = 0.3333 (2/6)\r\n"
                                + "Error Location Precision = 0.3333 (1/3)\r\n"
                                + "Error Location Recall = 0.25 (1/4)\r\n"
                                + "Error Location F-Score = 0.2857 (2*0.3333*0.25/(0.3333+0.25))\r\n\n"));
                }

        @Test
        public void testSubtask1Report() throws Exception
                {
                // The report file is not created beforehand: Eval creates it at this path.
                String report=new File(tmp.getRoot(), "report.txt").getPath();
                run("-s", "1", "-i", file(S1_RESULT), "-t", file(S1_TRUTH), "-o", report);
                String text=read(report);
                // The report opens with Eval.HEADER and then the same metric lines as the console.
                assertTrue(text.startsWith(Eval.HEADER+"\r\nFalse-Alarm Rate = 0.5 (1/2)\r\n"));
                // Each list gives its count, then its ids in sorted order, each followed by " | ",
                // then CRLF and a blank line. X9 is listed among the sentences returned with
                // errors even though precision leaves it out. A1's location appears as 0.
                assertTrue(text, text.endsWith("Part 2: Details\r\n"
                                + "==========================================================\r\n\r\n"
                                + "# of all testing sentences: 6\r\nA1 | A2 | A3 | A4 | A5 | A6 | \r\n\r\n"
                                + "# of testing sentences with errors: 4\r\nA2 | A3 | A4 | A6 | \r\n\r\n"
                                + "# of testing sentences without errors: 2\r\nA1 | A5 | \r\n\r\n"
                                + "# of sentences the system return as with errors: 4\r\nA2 | A3 | A5 | X9 | \r\n\r\n"
                                + "# of sentences with false positive error detection results: 1\r\nA5 | \r\n\r\n"
                                + "# of sentences with correctly error detected results: 2\r\nA2 | A3 | \r\n\r\n"
                                + "# of sentences with correctly detected results: 3\r\nA1 | A2 | A3 | \r\n\r\n"
                                + "# of sentences with correct location detection: 2\r\n(A1,0) | (A2,3) | \r\n\r\n"
                                + "# of sentences with correct error locations: 1\r\n(A2,3) | "));
                // A space before the first comma leaves the id the same sentence.
                run("-s", "1", "-i", file("A1,5\n"), "-t", file("A1 ,5\n"), "-o", report);
                // The only truth record has an error, so this list is empty: an empty list writes
                // just the blank line, and the next heading follows at once.
                assertTrue(read(report).contains("# of testing sentences without errors: 0\r\n\r\n#"));
                }

        @Test
        public void testSubtask2() throws Exception
                {
                run("-s", "2", "-i", file(S2_RESULT), "-t", file(S2_TRUTH));
                // The counts here match those traced above for S2_RESULT.
                assertTrue(out, out.endsWith("Location Accuracy = 0.75 (3/4)\r\n"
                                + "Correction Accuracy = 0.5 (2/4)\r\n"
                                + "Correction Precision = 0.6667 (2/3)\r\n\n"));
                // A space before the first comma leaves the id the same sentence.
                run("-s", "2", "-i", file("C1 ,3,字\n"), "-t", file("C1 ,3,字\n"));
                // With the same spaced id in both files, the one sentence is matched and
                // corrected: 1/1.
                assertTrue(out, out.contains("Correction Accuracy = 1 (1/1)"));
                }

        @Test
        public void testSubtask2Report() throws Exception
                {
                String report=new File(tmp.getRoot(), "report.txt").getPath();
                run("-s", "2", "-i", file(S2_RESULT), "-t", file(S2_TRUTH), "-o", report);
                // Sentences without errors appear with location 0, as in (B1,0). The location list
                // shows positions only, as in (B3,5,7), while the correction list includes the
                // words.
                assertTrue(read(report).endsWith("Correction Precision = 0.6667 (2/3)\r\n\r\n\r\n"
                                + "==========================================================\r\n"
                                + "Part 2: Details\r\n"
                                + "==========================================================\r\n\r\n"
                                + "# of all testing sentences: 4\r\nB1 | B2 | B3 | B4 | \r\n\r\n"
                                + "# of sentences the system returns corrections: 4\r\nB1 | B2 | B3 | B6 | \r\n\r\n"
                                + "# of sentences correctly detected the error location: 3\r\n(B1,0) | (B2,3) | (B3,5,7) | \r\n\r\n"
                                + "# of sentences correctly corrected the error: 2\r\n(B1,0) | (B2,3,字) | "));
                }

        @Test
        public void testTestMain() throws Exception
                {
                // The fully qualified name is needed because the simple name Test refers to the
                // imported JUnit annotation here.
                capture(() -> alneno.tk.Test.main(new String[0]));
                assertEquals("[0]\n", out);
                }

        @Test
        public void testRepeatedAndIllegalRecords() throws Exception
                {
                // A repeated id is warned of and its first record kept.
                run("-s", "1", "-i", file("A1,3\nA1,4\n"), "-t", file("A1,3\nA1\n"));
                assertTrue(err, err.contains("[Warn] Duplicate Truth Record='A1'!"));
                assertTrue(err, err.contains("[Warn] Duplicate Result Record='A1'!"));
                // This gives 1/1 only because the first records, A1,3 in both files, are kept. If
                // the truth's second line, "A1" with no error, had been kept, the location would
                // not match.
                assertTrue(out, out.contains("Error Location Accuracy = 1 (1/1)"));
                // A subtask 2 line with an even field count is skipped, and its id stays out.
                run("-s", "2", "-i", file("B1,3,字\nB1,4,x\nB3,1\n"), "-t", file("B1,3,字\nB2,5\n"));
                // A subtask 2 record is an id followed by location and word pairs, so it has an
                // odd field count. "B2,5" has two fields and is rejected.
                assertTrue(err, err.contains("[Warn] Illegal Truth Record='B2,5'!"));
                assertTrue(err, err.contains("[Warn] Illegal Result Record='B3,1'!"));
                assertTrue(err, err.contains("[Warn] Duplicate Result Record='B1'!"));
                // B1 is the only id left in both files, and it matches: 1/1.
                assertTrue(out, out.contains("Correction Accuracy = 1 (1/1)"));
                // The illegal B3 line adds no key, and the repeated B1 adds only one.
                assertEquals("[B1]", Eval.iMap.keySet().toString());
                }

        @Test
        public void testDoubleToStr()
                {
                // Whole numbers lose ".0", which gives the "= 1 (1/1)" form seen in the metric
                // lines, and NaN is printed as is.
                assertEquals("0.5", Eval.DoubleToStr(0.5));
                assertEquals("1", Eval.DoubleToStr(1));
                assertEquals("0", Eval.DoubleToStr(0));
                assertEquals("NaN", Eval.DoubleToStr(Double.NaN));
                }

        @Test
        public void testOutputBreaksRowAfterTenthId() throws Exception
                {
                File f=tmp.newFile();
                QSWriter qsw=new QSWriter(f);
                // The ids are added out of order, with k10 first, to show that Output emits them
                // in the queue's natural order.
                PriorityQueue<String> keyPQ=new PriorityQueue<String>(Arrays.asList("k10", "k01", "k02", "k03", "k04", "k05", "k06", "k07", "k08", "k09", "k11"));
                // Ten ids fill a row, so k11 starts a second row. Each row ends in CRLF, and the
                // list ends with one more CRLF.
                Eval.Output(keyPQ, qsw, false);
                // The writer is closed before the file is read back.
                qsw.close();
                assertEquals("k01 | k02 | k03 | k04 | k05 | k06 | k07 | k08 | k09 | k10 | \r\nk11 | \r\n\r\n", read(f.getPath()));
                // Output empties the queue it is given, so a caller cannot list the same queue
                // twice.
                assertTrue(keyPQ.isEmpty());
                }
        }
