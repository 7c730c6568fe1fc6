/*
 * Reads a UTF-8 HLS playlist and splits its non-blank, trimmed lines into typed blocks.
 * Stream-info and segment tags also take the next non-blank line as their URL. While reading, it
 * tracks the variant with the highest bandwidth. parse must run before getBlocks, and each call
 * replaces both results. The static helpers filter blocks by type or run a command over them.
 * write sends block lines back out, letting a processor swap a block (for example, one built by a
 * with...Url method) or drop it.
 */
package com.zenveria.android.downloader;

import com.zenveria.android.utils.Command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.WillClose;

/**
 * A HLS playlist parser that reads a UTF-8 encoded playlist and splits it into
 * blocks.
 *
 */
public class HlsParser {

  /**
   * Digits with an optional fractional part, such as "10", "9.009" or ".5"; in "10." only "10"
   * matches.
   */
  private static final String FLOAT_NUMBER_PATTERN = "[0-9]*\\.?[0-9]+";
  /**
   * Stays null until parse runs, which is how getBlocks detects a missing parse call.
   */
  private List<Block> blocks;
  /**
   * Null when no stream-info tag was read.
   */
  private PlaylistBlock bestPlaylist;

  /**
   * Parse the HLS playlist from the specified {@code inputStream}. The input
   * stream is closed once parsing completes.
   */
  @WillClose
  public void parse(InputStream inputStream)
      throws IOException {
    // The finally block closes the stream even when decoding or parsing throws.
    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
      parse(reader);
    } finally {
      inputStream.close();
    }
  }

  private void parse(BufferedReader reader) throws IOException {
    blocks = new ArrayList<Block>();
    bestPlaylist = null;
    String line = readLine(reader);
    // The id is incremented before it is assigned, so ids run 1, 2, 3 in read order.
    int transientId = 0;
    while (line != null) {
      // A line matching no known prefix becomes a SIMPLE block holding just that line.
      BlockType type = BlockType.findMatch(line, BlockType.SIMPLE);
      // PLAYLIST and MEDIA consume the following non-blank line as well, so the next loop pass
      // starts after that URL.
      Block block = type.parseBlock(line, reader);
      transientId++;
      block.setTransientId(transientId);
      blocks.add(block);

      if (type == BlockType.PLAYLIST) {
        PlaylistBlock playlist = (PlaylistBlock) block;
        // The strict comparison keeps the first of equal bandwidths: with 800000, 1280000, 1280000
        // the second block wins. A first playlist lacking BANDWIDTH (0) is still picked while
        // nothing else has been seen.
        if (this.bestPlaylist == null || playlist.getBandwidth() > this.bestPlaylist.getBandwidth()) {
          this.bestPlaylist = playlist;
        }
      }

      line = readLine(reader);
    }
  }

  /**
   * write calls this per block; returning null omits the block from the output.
   */
  public interface BlockProcessor {

    Block process(Block block);
  }

  /**
   * Returns the list field itself rather than a copy.
   */
  public List<Block> getBlocks() {
    if (blocks == null) {
      throw new IllegalStateException("Method parse() must be invoked prior");
    } else {
      return blocks;
    }
  }

  public PlaylistBlock getBestPlaylist() {
    return this.bestPlaylist;
  }

  /**
   * The cast is unchecked, so T must fit the blocks of the given type or a ClassCastException
   * arises where elements are used.
   */
  public static <T extends Block> List<T> findBlocks(List<Block> blocks, BlockType type) {
    List<T> result = new ArrayList<T>();
    for (Block block : blocks) {
      if (block.getType() == type) {
        result.add((T) block);
      }
    }
    return result;
  }

  /**
   * An exception thrown by the command stops the loop and propagates to the caller.
   */
  public static <T extends Block, E extends Exception> void eachBlock(List<Block> blocks,
      BlockType type, Command<T, E> command) throws E {
    for (Block block : blocks) {
      if (block.getType() == type) {
        command.execute((T) block);
      }
    }
  }

  public static void write(List<Block> blocks, OutputStream outStream,
      BlockProcessor blockProcessor) throws IOException {
    // The writer is flushed but not closed, so outStream stays open and owned by the caller.
    write(blocks, new OutputStreamWriter(outStream, "UTF-8"), blockProcessor);
  }

  private static void write(List<Block> blocks, Writer writer,
      BlockProcessor blockProcessor) throws IOException {
    for (Block block : blocks) {
      if (blockProcessor != null) {
        block = blockProcessor.process(block);
        if (block == null) {
          continue;
        }
      }

      for (String line : block.getLines()) {
        // A PLAYLIST or MEDIA tag on the final line has a null URL, so only its tag line is
        // written.
        if (line != null) {
          writer.write(line);
          writer.write('\n');
        }
      }
    }
    writer.flush();
  }

  /** Returns the next non-blank line, trimmed, or null at end of input. */
  private static String readLine(BufferedReader reader) throws IOException {
    // Whitespace-only lines are skipped, so a URL may come after blank lines.
    do {
      String line = reader.readLine();
      if (line == null) {
        return null;
      }

      line = line.trim();
      if (line.length() > 0) {
        return line;
      }
    } while (true);
  }

  /**
   * findMatch tests constants in declaration order, and the first prefix match wins.
   */
  public enum BlockType {
    PLAYLIST("#EXT-X-STREAM-INF") {
      @Override
      protected Block parseBlock(String line, BufferedReader reader) throws IOException {
        String url = readLine(reader);
        return new PlaylistBlock(line, url, 0);
      }
    },
    KEY("#EXT-X-KEY") {
      @Override
      public Block parseBlock(String line, BufferedReader reader) throws IOException {
        return new KeyBlock(line, null);
      }
    },
    MEDIA("#EXTINF") {
      @Override
      public Block parseBlock(String line, BufferedReader reader) throws IOException {
        String url = readLine(reader);
        return new MediaBlock(line, url, 0);
      }
    },
    /**
     * With a null prefix, SIMPLE never matches and is reached only as the default.
     */
    SIMPLE(null) {
      @Override
      public Block parseBlock(String line, BufferedReader reader) throws IOException {
        return new SimpleBlock(line);
      }
    };

    private final String matchPrefix;

    private BlockType(String matchPrefix) {
      this.matchPrefix = matchPrefix;
    }

    protected boolean matches(String line) {
      return matchPrefix != null && line.startsWith(matchPrefix);
    }

    protected static BlockType findMatch(String line, BlockType defaultType) {
      for (BlockType type : values()) {
        if (type.matches(line)) {
          return type;
        }
      }
      return defaultType;
    }

    protected abstract Block parseBlock(String line, BufferedReader reader) throws IOException;
  }

  public static abstract class Block {

    /**
     * Zero until parse assigns it, so blocks made by the with...Url methods report 0.
     */
    private int id;
    private final BlockType type;

    protected Block(BlockType type) {
      this.type = type;
    }

    abstract public List<String> getLines();

    public int getTransientId() {
      return id;
    }

    /**
     * Private, yet parse in the enclosing class can call it.
     */
    private void setTransientId(int id) {
      this.id = id;
    }

    public final BlockType getType() {
      return type;
    }

    @Override
    public String toString() {
      return "Block[id=" + id + ",type=" + type + ",lines=" + getLines() + "]";
    }
  }

  public static class SimpleBlock extends Block {

    private final List<String> lines;

    private SimpleBlock(String line) {
      super(BlockType.SIMPLE);
      this.lines = Collections.singletonList(line);
    }

    @Override
    public List<String> getLines() {
      return lines;
    }

    @Override
    public String toString() {
      return "SimpleBlock[id=" + getTransientId() + ",lines=" + lines + "]";
    }
  }

  public static class KeyBlock extends Block {

    /**
     * Captures the text between URI=" and the next quote, e.g. k.bin from
     * METHOD=AES-128,URI="k.bin"; group 1 equals the whole match.
     */
    private static final Pattern EXT_PATTERN = Pattern.compile("(?<=URI=\")(.+?)(?=\")");
    private final String extLine;
    private final List<String> lines;
    private final String url;

    private KeyBlock(String line, @Nullable String keyUrl) {
      super(BlockType.KEY);
      this.extLine = line;
      this.lines = Collections.singletonList(line);

      // A null keyUrl means the URL is read from the line; a line without URI gives a null URL.
      if (keyUrl == null) {
        Matcher matcher = EXT_PATTERN.matcher(line);
        this.url = matcher.find() ? matcher.group(1) : null;
      } else {
        this.url = keyUrl;
      }
    }

    @Override
    public List<String> getLines() {
      return lines;
    }

    public String getKeyUrl() {
      return url;
    }

    /**
     * Only the first URI value is swapped, and replaceFirst treats a $ or backslash in newUrl as
     * replacement syntax. If the line has no URI, the line stays unchanged while the URL becomes
     * newUrl.
     */
    public KeyBlock withKeyUrl(String newUrl) {
      Matcher matcher = EXT_PATTERN.matcher(extLine);
      String newLine = matcher.replaceFirst(newUrl);
      return new KeyBlock(newLine, newUrl);
    }

    @Override
    public String toString() {
      return "KeyBlock[id=" + getTransientId() + ",url=" + url + ",lines=" + lines + "]";
    }
  }

  public static class MediaBlock extends Block {

    /**
     * "#EXTINF:9.009,Title" yields a duration of 9.009.
     */
    private static final Pattern EXT_PATTERN = Pattern.compile("#EXTINF:(" + FLOAT_NUMBER_PATTERN + ")");
    private final String extLine;
    private final String url;
    private final double duration;
    private final List<String> lines;

    private MediaBlock(String extLine, String url, double duration) {
      super(BlockType.MEDIA);
      this.extLine = extLine;
      this.url = url;
      this.lines = Collections.unmodifiableList(Arrays.asList(extLine, url));
      // Zero means "read from the tag". A tag without a readable number keeps 0, and withMediaUrl
      // then re-parses with the same result.
      if (duration == 0) {
        Matcher matcher = EXT_PATTERN.matcher(extLine);
        this.duration = matcher.find() ? Double.parseDouble(matcher.group(1)) : 0;
      } else {
        this.duration = duration;
      }
    }

    @Override
    public List<String> getLines() {
      return lines;
    }

    public double getDuration() {
      return duration;
    }

    public String getMediaUrl() {
      return url;
    }

    public MediaBlock withMediaUrl(String newUrl) {
      return new MediaBlock(extLine, newUrl, duration);
    }

    @Override
    public String toString() {
      return "MediaBlock[id=" + getTransientId() + ",duration=" + duration + ",lines=" + lines + "]";
    }
  }

  public static class PlaylistBlock extends Block {

    /**
     * The required colon or comma before BANDWIDTH skips AVERAGE-BANDWIDTH. For example,
     * ":AVERAGE-BANDWIDTH=900,BANDWIDTH=1280000" yields 1280000.
     */
    private static final Pattern EXT_PATTERN = Pattern.compile("[:,]BANDWIDTH=(\\d+)");
    private final String extLine;
    private final String url;
    private final long bandwidth;
    private final List<String> lines;

    private PlaylistBlock(String extLine, String url, @Nullable long bandwidth) {
      super(BlockType.PLAYLIST);
      this.extLine = extLine;
      this.url = url;
      this.lines = Collections.unmodifiableList(Arrays.asList(extLine, url));
      if (bandwidth == 0) {
        Matcher matcher = EXT_PATTERN.matcher(extLine);
        // Integer.parseInt throws NumberFormatException for values above 2147483647.
        this.bandwidth = matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
      } else {
        this.bandwidth = bandwidth;
      }
    }

    @Override
    public List<String> getLines() {
      return lines;
    }

    public long getBandwidth() {
      return bandwidth;
    }

    public String getPlaylistUrl() {
      return url;
    }

    /**
     * The tag line and bandwidth carry over unchanged; only the URL line differs.
     */
    public PlaylistBlock withPlaylistUrl(String newUrl) {
      return new PlaylistBlock(extLine, newUrl, bandwidth);
    }

    @Override
    public String toString() {
      return "PlaylistBlock[id=" + getTransientId() + ",bandwidth=" + bandwidth + ",lines=" + lines + "]";
    }
  }
}
