/*
 * Rebuilds a zag from a safe-parcel: after validating the object header, it reads fields up to the
 * recorded end, taking field 1 as a string list and field 2 as a string, then hands both to the
 * zag constructor.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.signin.internal.zag;

import java.util.ArrayList;

/** Creates {@link zag} instances from a parcel holding a string list and a string. */
public final class StringListPairCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel parcel) {
    ArrayList<String> list = null;
    String text = null;
    int end = SafeParcelReader.validateObjectHeader(parcel);
    while (parcel.dataPosition() < end) {
      int header = SafeParcelReader.readHeader(parcel);
      // Fields may arrive in any order; unknown ids are skipped, a missing field stays null, and a
      // repeated id keeps its last value.
      switch (SafeParcelReader.getFieldId(header)) {
        default:
          SafeParcelReader.skipUnknownField(parcel, header);
          break;
        case 2:
          text = SafeParcelReader.createString(parcel, header);
          break;

        case 1:
          list = SafeParcelReader.createStringList(parcel, header);
          break;

      }
    }
    // Confirms the read position matches the end recorded by the object header.
    SafeParcelReader.ensureAtEnd(parcel, end);
    return new zag(list, text);
  }

  @Override
  public final Object[] newArray(int size) {
    return new zag[size];
  }
}
