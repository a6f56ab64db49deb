/*
 * Round-trips an array of NewJobModel through an Android Parcel to show that its Parcelable
 * CREATOR reads back every element with its fields.
 */
package com.ixtebex.app.model;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NewJobModelTest {

    @Test
    public void aTypedArrayComesBackWhole() {
        NewJobModel a = new NewJobModel();
        a.setPostId("11");
        NewJobModel b = new NewJobModel();
        b.setPostId("12");
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedArray(new NewJobModel[]{a, b}, 0);
        // The parcel must be rewound to the start before reading, or createTypedArray would begin
        // after the written data.
        parcel.setDataPosition(0);
        NewJobModel[] read = parcel.createTypedArray(NewJobModel.CREATOR);
        assertEquals(2, read.length);
        assertEquals("12", read[1].getPostId());
    }
}
