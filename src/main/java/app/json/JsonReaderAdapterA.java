/*
 * Exposes StatusBarHelper.readOne through one shared JsonValueReader instance, so callers can pass
 * it wherever a reader object is expected.
 */
package app.json;

import android.util.JsonReader;

/** Reads a value with {@link StatusBarHelper#readOne}. */
final class JsonReaderAdapterA implements StatusBarHelper.JsonValueReader {

  private static final JsonReaderAdapterA INSTANCE = new JsonReaderAdapterA();

  private JsonReaderAdapterA() {}

  public static StatusBarHelper.JsonValueReader getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object read(JsonReader jsonReader)  {
    try {
      return StatusBarHelper.readOne(jsonReader);
    }   catch (Throwable throwable)
    {
      // rethrowUnchecked throws by itself; this throw only tells the compiler that read ends here.
      throw rethrowUnchecked(throwable);
    }
  }



  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
      throws T {
    // T is inferred as RuntimeException, and the erased cast lets a checked exception leave
    // unchanged.
    throw (T)throwable;
  }

}
