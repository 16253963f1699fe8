// Stand-in for QSReader of the maker's own flib utility library, which no registry serves: only
// the members that alneno.tk.Eval calls, written from those calls.
package flib.util.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

/**
 * Reads a UTF-8 text file line by line, without line breaks, optionally leaving out blank lines
 * and lines whose first non-blank character is '#'.
 */
public class QSReader implements Iterable<String>
        {
        public boolean skipEmptyLine=false;
        public boolean skipCommentLine=false;
        private File file;
        private List<String> lines;

        public QSReader(File file)
                {
                this.file=file;
                }

        public void open() throws IOException
                {
                lines=Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                }

        /**
         * Closes the current file and opens the given one with the same settings.
         */
        public void reopen(File file) throws IOException
                {
                close();
                this.file=file;
                open();
                }

        public void close()
                {
                lines=null;
                }

        public Iterator<String> iterator()
                {
                return lines.stream()
                        .filter(line -> !(skipEmptyLine && line.trim().isEmpty()))
                        .filter(line -> !(skipCommentLine && line.trim().startsWith("#")))
                        .iterator();
                }
        }
