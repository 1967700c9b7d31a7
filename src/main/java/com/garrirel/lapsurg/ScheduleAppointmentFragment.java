package com.garrirel.lapsurg;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ScheduleAppointmentFragment extends Fragment {

}
