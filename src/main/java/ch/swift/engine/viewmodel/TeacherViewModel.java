/*
 * Lists teachers as tiles, ordered by each teacher's compair result and, once a device location is
 * known, narrowed to those within 20 km. Location comes from the network provider: onResume calls
 * initLocation, which registers for updates and reads the last known fix, and each new fix or
 * updateLocation call clears the cached mItems and posts an invalidate. The invalidate cycle shows
 * the spinner, rebuilds items and adapter under this object's lock, then hands the adapter to the
 * list and hides the spinner. Tapping a tile opens the detail screen for that teacher's id.
 */
package ch.swift.engine.viewmodel;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ch.swift.engine.activity.AActivity;
import ch.swift.engine.activity.HomeActivity;
import ch.swift.engine.activity.TeacherDetailActivity;
import ch.swift.engine.adapter.TeacherAdapter;
import ch.swift.engine.model.Teacher;
import ch.swift.engine.utility.AnalyticsWrapper;
import ch.swift.engine.utility.Config;
import ch.swift.engine.utility.GeoUtil;
import ch.swift.engine.utility.Props;
import ch.swift.engine.utility.StaticUtil;

import com.nastylion.itheorie.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TeacherViewModel extends TileViewModel<Teacher> implements LocationListener {

    /**
     * Compared against the distance from GeoUtil.calcDistOrthodrome for each teacher.
     */
    private static final double TEACHER_CUT_OFF_DISTANCE_IN_KM = 20.0;
    private TeacherAdapter mAdapter;
    private LocationManager mLocationManager;
    /**
     * Stays null until a fix is read; while it is null, the list is not filtered by distance.
     */
    private Location mLastLocation;

    public TeacherViewModel(AActivity activity) {
        super(activity);
        getActivity().showActionbarProcessBarIndeterminate(true);
        // check permission for marshmellow
        if (StaticUtil.hasMarshmellow()) {
            // Asks for coarse location only, and only on platforms with runtime permissions.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, HomeActivity.PERMISISON_REQUEST_CODE_GPS);
            }
        }
    }

    private void initLocation() {
        // Runs once: later resumes reuse the manager and do not register again.
        if (mLocationManager != null)
            return;

        try {
            // The manager is assigned before the permission check, so updateLocation can still
            // register updates later even if this call returns early.
            mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (mLastLocation == null) {
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                    return;

                // Updates come at most every 5000 ms or 50 m and are delivered on the calling
                // thread's looper.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 50, this, Looper.myLooper());
            }

            // Reads the last known fix right away, so the first load can filter before any
            // callback arrives.
            updateLocationInternal();


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateLocationInternal() {
        if (mLocationManager != null) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                return;
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public void updateLocation() {
        if (mLocationManager != null) {
            try {
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 50, this, Looper.myLooper());
                updateLocationInternal();
                Log.e("DEBUGXX", "updateLocation: " + mLastLocation);
                // Clearing the cache makes initItemsAndAdapter query the database again instead of
                // returning early.
                mItems = null;
                postInvalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void beforeInvalidate() {
        getActivity().showActionbarProcessBarIndeterminate(true);
    }

    /**
     * loads data in background
     **/
    @Override
    protected void onInvalidate() {
        try {
            initItemsAndAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * updates UI thread
     **/
    @Override
    protected void afterInvalidate() {
        // mAdapter is replaced only when a non-empty list was built, so otherwise the previous
        // adapter, or null, is set.
        setAdapterUIThread(mAdapter);
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        getActivity().showActionbarProcessBarIndeterminate(false);
    }

    @Override
    protected void initContent(View contentView) {
        super.initContent(contentView);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Teacher item = (Teacher) mListView.getAdapter().getItem(position);
                AnalyticsWrapper.track("Teacher", new Props("Code", item.getCode(), "Name", item.getName()));
                Intent intent = new Intent(getActivity(), TeacherDetailActivity.class);
                // The detail screen receives the teacher's id under the key id.
                intent.putExtra("id", item.getId());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops location callbacks so no invalidate is posted after destruction.
        if (mLocationManager != null)
            mLocationManager.removeUpdates(this);
    }

    private void initItemsAndAdapter() throws Exception {
        // Shares the lock with onLocationChanged, so mItems and mLastLocation cannot change in the
        // middle of a load.
        synchronized (this) {
            if (Config.getInstance().getIsLogging())
                Log.i(TeacherViewModel.class.getName(), "Show teacher list again");

            try {
                // A cached list means nothing changed since the last load, so the existing adapter
                // is kept.
                if (mItems != null) {
                    return;
                }

                mItems = getDatabaseHelper().getTeacherDao().getAll();

                // An empty table resets mItems to null so the next invalidate retries; the toast
                // is posted to the UI thread because this method runs in onInvalidate.
                if (mItems.size() == 0) {
                    mItems = null;
                    Log.e(TeacherViewModel.class.getName(), "NO TEACHERS FOUND!!!");
                    Log.e(TeacherViewModel.class.getName(), "Teacher DB Size: " + getDatabaseHelper().getTeacherDao().countOf());

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), getString(R.string.toast_missing_data), Toast.LENGTH_LONG).show();
                        }
                    });

                    return;
                }

                Thread.yield();

                if (mLastLocation != null) {

                    // Filtering works on a copy, so mItems keeps the full list unless at least one
                    // teacher survives.
                    List<Teacher> items = new ArrayList<>(mItems);

                    double ownLatitude = mLastLocation.getLatitude();
                    double ownLongitude = mLastLocation.getLongitude();

                    for (int i = 0; i < items.size(); i++) {
                        Teacher teacher = items.get(i);
                        if (teacher != null) {

                            Double longitude = teacher.getLongitude();
                            Double latitude = teacher.getLatitude();

                            if (longitude != null && latitude != null) {
                                double distance = GeoUtil.calcDistOrthodrome(latitude, longitude, ownLatitude, ownLongitude);
                                teacher.setDistance(distance);

                                // Decrementing i after a removal keeps the next teacher from being
                                // skipped. For example, in [A 5 km, B 30 km, C 12 km], B is
                                // removed at i=1, i drops to 0, and the loop then checks C at
                                // index 1.
                                if (distance > TEACHER_CUT_OFF_DISTANCE_IN_KM) {
                                    items.remove(i);
                                    --i;
                                }
                            } else {
                                // Teachers without coordinates cannot be measured, so they are
                                // dropped whenever a location is known. Null entries are kept.
                                items.remove(i);
                                --i;
                            }
                        }
                    }

                    // If no teacher is within range, the full unfiltered list is shown instead of
                    // an empty one.
                    if (items.size() != 0) {
                        mItems = items;
                    }

                }

                Thread.yield();

                if (mItems != null && mItems.size() != 0) {
                    // Null entries sort to the end; all others are ordered by Teacher.compair.
                    Collections.sort(mItems, new Comparator<Teacher>() {
                        public int compare(Teacher a, Teacher b) {
                            if (a == null)
                                return 1;
                            if (b == null)
                                return -1;
                            return a.compair(b);
                        }
                    });

                    // This is the only place the adapter is rebuilt, which afterInvalidate then
                    // hands to the list.
                    mAdapter = new TeacherAdapter(getActivity(), R.id.tile_text, mItems);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Load errors are only logged; mItems stays as it was when the exception occurred.
                if (Config.getInstance().getIsLogging())
                    Log.i("SQL Error", e.getLocalizedMessage());
            }
        }
    }

    @Override
    protected void updateActionBarSubTitle() {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every new fix discards the cached list and reloads it from the database with the new
        // distances. Both are set under the loader's lock, so a running load is not left with a
        // null list.
        synchronized (this) {
            mLastLocation = location;
            mItems = null;
        }
        postInvalidate();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
