package com.bumptech.glide.load;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

/**
 * Utility methods for interacting with {@link ImageHeaderParser}s and
 * {@link com.bumptech.glide.load.ImageHeaderParser.ImageType}s.
 */
public final class ParserUtils {
  /**
   * Strategy for reading an orientation; -1 means the parser found none, and the next parser is
   * tried.
   */
  private interface OrientationParser {
    int parse(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Strategy for reading an image type; UNKNOWN means the parser found none, and the next parser
   * is tried.
   */
  private interface TypeParser {
    ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException;
  }

  /**
   * Returns the type for the given {@link ByteBuffer} by
   * using the available {@link com.bumptech.glide.load.ImageHeaderParser}s.
   *
   * @param parsers The {@link List} of {@link ImageHeaderParser}s to use
   *  to attempt to obtain a type.
   * @param byteBuffer The data to parse.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      final ByteBuffer byteBuffer) throws IOException {
    // A null buffer gives UNKNOWN without consulting any parser.
    if (byteBuffer == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    return runTypeParsers(parsers, new TypeParser() {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
        return parser.getType(byteBuffer);
      }
    });
  }


  /**
   * Returns the type for the given {@link InputStream} by
   * using the available {@link com.bumptech.glide.load.ImageHeaderParser}s.
   *
   * @param parsers The {@link List} of {@link ImageHeaderParser}s to use
   *  to attempt to obtain a type.
   * @param is The data to parse, will be reset to its starting position
   *  after each parser has read it.
   * @param byteArrayPool The pool to use to obtain a byte array to use to read data from
   *  the inputstream in order to peek at bytes.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      InputStream is, final ArrayPool byteArrayPool) throws IOException {
    if (is == null) {
      return ImageHeaderParser.ImageType.UNKNOWN;
    }

    // Every parser reads from the start, so the stream must support mark/reset. Otherwise it is
    // wrapped in a buffered stream backed by the pool.
    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // Mark the start so that each parser can reset the stream to it
    is.mark(5242880);
    // The anonymous class needs an effectively final reference to the possibly wrapped stream.
    final InputStream finalIs = is;
    return runTypeParsers(parsers, new TypeParser() {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
        try {
          return parser.getType(finalIs);
        } finally {
          // Reset runs even when the parser throws. It fails if the parser read past the
          // 5242880-byte mark limit.
          finalIs.reset();
        }
      }
    });
  }

  /**
   * Returns the type for the data held by the given file holder by
   * using the available {@link com.bumptech.glide.load.ImageHeaderParser}s.
   *
   * @param parsers The {@link List} of {@link ImageHeaderParser}s to use
   *  to attempt to obtain a type.
   * @param parcelFileHolder Holds the file descriptor to read from; rewound after each parser.
   * @param byteArrayPool The pool to use to obtain a byte array to use to read data from
   *  the inputstream in order to peek at bytes.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder parcelFileHolder, final ArrayPool byteArrayPool)
      throws IOException {
    // The descriptor has no mark/reset, so each parser gets a fresh stream over a rewound holder.
    return runTypeParsers(parsers, new TypeParser() {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          // Rewinding before opening makes each parser start at the beginning, even if an earlier
          // reader moved the position.
          final FileDescriptor fd = parcelFileHolder.rewindAndGet().getFileDescriptor();
          is = new RecyclableBufferedInputStream(new FileInputStream(fd), byteArrayPool);
          return parser.getType(is);
        } finally {
          // Close errors are swallowed so they cannot replace the parser's result or exception.
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // ignored
            }
          }
          // Rewinding again leaves the holder at the start for whoever reads it next.
          parcelFileHolder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Parsers run in list order and the first non-UNKNOWN answer wins. An empty list gives UNKNOWN,
   * and an IOException from any parser stops the loop.
   */
  private static ImageHeaderParser.ImageType runTypeParsers(
      List<ImageHeaderParser> parsers, TypeParser parser) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      ImageHeaderParser.ImageType type = parser.parse(parsers.get(i));
      if (type != ImageHeaderParser.ImageType.UNKNOWN) {
        return type;
      }
    }

    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  /**
   * Returns the orientation for the given {@link InputStream} by
   * using the available {@link com.bumptech.glide.load.ImageHeaderParser}s.
   *
   * @param parsers The {@link List} of {@link ImageHeaderParser}s to use
   *  to attempt to obtain an orientation.
   * @param is The data to parse, will be reset to its starting position
   *  after each parser has read it.
   * @param byteArrayPool The pool to use to obtain a byte array to use to read data from
   *  the inputstream in order to peek at bytes.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers, InputStream is,
      final ArrayPool byteArrayPool) throws IOException {
    // A null stream gives -1 ("no orientation") without consulting any parser.
    if (is == null) {
      return -1;
    }

    if (!is.markSupported()) {
      is = new RecyclableBufferedInputStream(is, byteArrayPool);
    }

    // Mark the start so that each parser can reset the stream to it
    is.mark(5242880);
    final InputStream finalIs = is;
    return runOrientationParsers(parsers, new OrientationParser() {
      @Override
      public int parse(ImageHeaderParser parser) throws IOException {
        try {
          // The pool is passed on so the parser can borrow buffers from it.
          return parser.getOrientation(finalIs, byteArrayPool);
        } finally {
          finalIs.reset();
        }
      }
    });
  }

  /**
   * Returns the orientation for the data held by the given file holder by
   * using the available {@link com.bumptech.glide.load.ImageHeaderParser}s.
   *
   * @param parsers The {@link List} of {@link ImageHeaderParser}s to use
   *  to attempt to obtain an orientation.
   * @param parcelFileHolder Holds the file descriptor to read from; rewound after each parser.
   * @param byteArrayPool The pool to use to obtain a byte array to use to read data from
   *  the inputstream in order to peek at bytes.
   */
  public static int getOrientation(List<ImageHeaderParser> parsers,
      final ParcelFileDescriptorRewinder parcelFileHolder, final ArrayPool byteArrayPool) throws IOException {
    // Same per-parser fresh-stream and rewind scheme as the descriptor-based getType.
    return runOrientationParsers(parsers, new OrientationParser() {
      @Override
      public int parse(ImageHeaderParser parser) throws IOException {
        InputStream is = null;
        try {
          final FileDescriptor fd = parcelFileHolder.rewindAndGet().getFileDescriptor();
          is = new RecyclableBufferedInputStream(new FileInputStream(fd), byteArrayPool);
          return parser.getOrientation(is, byteArrayPool);
        } finally {
          if (is != null) {
            try {
              is.close();
            } catch (IOException e) {
              // ignored
            }
          }
          parcelFileHolder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Parsers run in list order and the first result other than -1 wins. An empty list gives -1.
   */
  private static int runOrientationParsers(
      List<ImageHeaderParser> parsers, OrientationParser parser) throws IOException {
    for (int i = 0, size = parsers.size(); i < size; i++) {
      int orientation = parser.parse(parsers.get(i));
      if (orientation != -1) {
        return orientation;
      }
    }

    return -1;
  }
}
