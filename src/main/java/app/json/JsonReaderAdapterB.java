/*
 * Exposes StatusBarHelper.readTwo through one shared JsonValueReader instance; any exception from
 * readTwo, checked or not, reaches the caller of read unchanged.
 */
package app.json;

import android.util.JsonReader;

/** Reads a value with {@link StatusBarHelper#readTwo}. */
final class JsonReaderAdapterB implements StatusBarHelper.JsonValueReader {

  private static final JsonReaderAdapterB INSTANCE = new JsonReaderAdapterB();

  private JsonReaderAdapterB() {}

  public static StatusBarHelper.JsonValueReader getInstance() {
    return INSTANCE;
  }

  @Override
  public final Object read(JsonReader jsonReader)  {
    try {
      Object postValue = StatusBarHelper.readTwo(jsonReader);
      return postValue;
    }   catch (Throwable throwable)
    {
      // rethrowUnchecked throws by itself; writing throw only satisfies the compiler that read
      // cannot fall through.
      throw rethrowUnchecked(throwable);
    }
  }


  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable)
      throws T {
    // The cast to T is erased, so nothing is checked and the original throwable propagates.
    throw (T)throwable;
  }

}
