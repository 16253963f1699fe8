// Stand-in for QSWriter of the maker's own flib utility library, which no registry serves: only
// the members that alneno.tk.Eval calls, written from those calls.
package flib.util.io;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes a UTF-8 text file, replacing what it held.
 */
public class QSWriter
        {
        private BufferedWriter writer;

        public QSWriter(File file) throws IOException
                {
                writer=Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
                }

        public void append(String text) throws IOException
                {
                writer.write(text);
                }

        /**
         * Writes the text, then "\r\n".
         */
        public void line(String text) throws IOException
                {
                writer.write(text);
                writer.write("\r\n");
                }

        public void close() throws IOException
                {
                writer.close();
                }
        }
