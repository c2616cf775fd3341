/*
 * Shows the Sun, the Moon and each satellite reported by the shared GNSS object in one list,
 * refreshed every 500 ms while the fragment is resumed. updateAstroList rebuilds a list of
 * "·"-separated strings, which SatellitesAdapter splits back into fields to draw each row. The
 * adapter is built on that same list object, so each refresh clears and refills it in place and
 * then calls notifyDataSetChanged. onViewCreated fills the list and creates the adapter, onResume
 * starts the main-thread timer, and onPause stops it.
 */
package calrerio.HamGPS;

import android.location.GnssStatus;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import calrerio.HamGPS.databinding.SatellitesFragmentBinding;

import java.util.ArrayList;
import java.util.Locale;

public class SatellitesFragment extends Fragment {

    /**
     * Static, yet replaced with a new list in each onViewCreated; the adapter holds whichever
     * instance existed when it was created.
     */
    private static ArrayList<String> satellitesList;
    private SatellitesFragmentBinding binding;
    private GNSS gnss;
    private Astronomer astronomer;
    private SatellitesAdapter skyAdapter;
    private static final int UI_DELAY = 500;   // Milliseconds
    /**
     * Cleared in stopUiTimer, so a run that is already executing does not post itself again.
     */
    private boolean isRunning = false;     // UI timer flag running

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run does one refresh and reposts itself on the main looper, where the list and
            // adapter may be touched.
            if (isRunning) {
                // Guards the case where the timer fires before onViewCreated has built the
                // adapter.
                if (skyAdapter != null) {
                    updateAstroList();
                    skyAdapter.notifyDataSetChanged();
                }

                timerHandler.postDelayed(this, UI_DELAY);
            }
        }
    };

    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        binding = SatellitesFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final HamGPS myApp = (HamGPS) requireActivity().getApplicationContext();
        gnss = myApp.getGnss();
        astronomer = myApp.getAstronomer();
        // A fresh list for each view; it must exist before updateAstroList fills it and before the
        // adapter is given it.
        satellitesList = new ArrayList<>();
        updateAstroList();   // Creates a list with astro objects and satellite info

        ListView listView = view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.emptylistview));
        // The adapter keeps this list by reference, which is why the later in-place refreshes show
        // up on screen.
        skyAdapter = new SatellitesAdapter(requireActivity(), satellitesList);
        listView.setAdapter(skyAdapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding so the fragment does not keep the destroyed view hierarchy alive.
        binding = null;
    }

    private void startUiTimer() {
        isRunning = true;
        // The first refresh comes UI_DELAY ms after resume rather than at once; onViewCreated has
        // already filled the list.
        timerHandler.postDelayed(timerRunnable, UI_DELAY);
    }


    private void stopUiTimer() {
        isRunning = false;
        // Removes any pending post; with isRunning false, a run in progress will not repost
        // either.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();

        startUiTimer();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopUiTimer();
    }

    /**
     * Multilayered list of satellites and astro objects
     * Format: Type (0 Sun, 1 Moon, 2 GNSS), name, SNR or azimuth, position or elevation,
     * constellation type (GNSS) or phase (Moon), hemisphere N/S (Moon)
     */
    private void updateAstroList() {
        StringBuilder gString = new StringBuilder();

        // Rows are rebuilt from scratch on each call; if neither source has data, the list stays
        // empty and the ListView shows emptylistview.
        satellitesList.clear();

        if (astronomer.hasData()) {
            // Sun
            gString.setLength(0);
            // The Sun row has only four fields. Angles are converted from radians to degrees and
            // printed with three decimals.
            gString.append("0").append("·")
                    .append("Sun").append("·")
                    .append("Azimuth: ")
                    .append(String.format(Locale.US, "%.3f", Math.toDegrees(astronomer.getSunAzimuth())))
                    .append("°").append("·")
                    .append("Elevation: ")
                    .append(String.format(Locale.US,"%.3f", Math.toDegrees(astronomer.getSunElevation())))
                    .append("°");
            satellitesList.add(gString.toString());

            // The Moon row has six fields. The phase in field 4 uses Locale.US so that a dot
            // decimal reaches Float.parseFloat in the adapter, where a comma would throw.
            gString.setLength(0);
            // Moon
            gString.append("1").append("·")
                    .append("Moon").append("·")
                    .append("Azimuth: ")
                    .append(String.format(Locale.US,"%.3f", Math.toDegrees(astronomer.getMoonAzimuth())))
                    .append("°").append("·")
                    .append("Elevation: ")
                    .append(String.format(Locale.US,"%.3f", Math.toDegrees(astronomer.getMoonElevation())))
                    .append("°").append("·")
                    .append(String.format(Locale.US,"%.3f", astronomer.getMoonPhase())).append("·");
            // Latitude 0 counts as northern; only a negative latitude writes "S", which makes the
            // adapter turn the Moon picture over.
            if (gnss.getLocation().getLatitude() >= 0)
                gString.append("N");
            else
                gString.append("S");

            satellitesList.add(gString.toString());
        }

        if (gnss.hasSatelliteData()) {
            // Each satellite yields one five-field row: type 2, name, signal, position and
            // constellation number.
            for (int count = 0; count < gnss.getGpsSatellites().getSatelliteCount(); count++) {
                gString.setLength(0);

                gString.append("2").append("·");
                int constellationType = gnss.getGpsSatellites().getConstellationType(count);
                int satelliteId = gnss.getGpsSatellites().getSvid(count);

                // SBAS satellites are named from their id through decodeSBAS; all others are named
                // by constellation.
                if (constellationType == GnssStatus.CONSTELLATION_SBAS)
                    gString.append(gnss.decodeSBAS(satelliteId));
                else
                    gString.append(gnss.getSatelliteConstellation(constellationType));

                gString.append(" #").append(gnss.getGpsSatellites().getSvid(count));

                // A satellite that usedInFix reports as part of the fix gets " (in use)" after its
                // id.
                if (gnss.getGpsSatellites().usedInFix(count))
                    gString.append(" (in use)");

                gString.append("·");

                gString.append("SNR: ")
                        .append(gnss.getGpsSatellites().getCn0DbHz(count))
                        .append(" dB   ");

                if (gnss.getGpsSatellites().hasCarrierFrequencyHz(count)) {
                    float carrierFrequencyMHz;

                    // 1000 * 1000 is an int, but the division is done in float, so 1575420000 Hz
                    // becomes about 1575.42 MHz.
                    carrierFrequencyMHz = gnss.getGpsSatellites().getCarrierFrequencyHz(count) / (1000 * 1000);
                    // Only values strictly between 0 and 2000 MHz are printed; otherwise the
                    // signal field holds just the SNR text.
                    if (carrierFrequencyMHz > 0.0 && carrierFrequencyMHz < 2000.0)
                        gString.append(carrierFrequencyMHz)
                                .append(" MHz");
                }

                gString.append("·");

                float azimuth = gnss.getGpsSatellites().getAzimuthDegrees(count);
                float elevation = gnss.getGpsSatellites().getElevationDegrees(count);

                // Position text is written only when both angles are nonzero. A satellite at
                // exactly 0° azimuth or elevation gets an empty field 3, and the separator that
                // follows keeps field 4 in place.
                if (azimuth != 0.0 && elevation != 0.0)
                    gString.append("Az: ")
                            .append(azimuth)
                            .append("°").append("   ")
                            .append("El: ").append(elevation);

                gString.append("·");
                // Field 4 is the raw constellation number, which the adapter parses with
                // Integer.parseInt to pick the icon color.
                gString.append(gnss.getGpsSatellites().getConstellationType(count));

                satellitesList.add(gString.toString());
            }
        }
    }
}
