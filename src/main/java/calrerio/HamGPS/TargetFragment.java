/*
 * Lists the stored targets, each a "name=locator" string held by Prefs, lets the user tap one to
 * make it the current target, and offers share, rename, relocate and delete from a long-press
 * menu. The options menu exports the list to a text file or reads one back, replacing or merging,
 * through the system document picker. Each launcher registered in onViewCreated hands the chosen
 * Uri to exportDB2 or importDB2, and importDB2 asks for confirmation before importDB3 parses and
 * stores the file. While resumed, a main-thread handler re-posts a runnable every UI_DELAY ms that
 * redraws the rows. Every handler splits an entry on '=', so index 0 is the name and index 1 the
 * locator.
 */
package calrerio.HamGPS;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import calrerio.HamGPS.databinding.TargetFragmentBinding;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TargetFragment extends Fragment implements MenuProvider {
	/**
	 * Set in onCreateView and cleared in onDestroyView, so it is only valid while the view exists.
	 */
	private TargetFragmentBinding binding;
	private TargetAdapter targetAdapter;
	/**
	 * Registered in onViewCreated, before the fragment starts, as the Activity Result API
	 * requires; each callback ignores cancelled pickers and null results.
	 */
	private ActivityResultLauncher<Intent> exportDBResultLauncher, importDBResultLauncher, mergeDBResultLauncher;
	/**
	 * Reused buffer for the lines accepted by importDB3; it is cleared at the start of each import
	 * and then passed to Prefs.
	 */
	private final ArrayList<String> importedData = new ArrayList<>();
	private MenuHost menuHost;
	private Prefs prefs;
	/**
	 * Bound to the main looper so the refresh runnable runs on the UI thread, where adapter
	 * changes must happen.
	 */
	private final Handler timerHandler = new Handler(Looper.getMainLooper());
	/**
	 * Checked by the runnable itself, so a run already executing when stopUiTimer is called does
	 * not post itself again.
	 */
	private boolean isRunning;
	private static final int UI_DELAY = 250; // 250ms or 4 times per second

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		binding = TargetFragmentBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		// Prefs comes from the application object, which must be the HamGPS class for this cast to
		// succeed.
		prefs = ((HamGPS) requireActivity().getApplicationContext()).getPrefs();
		menuHost = requireActivity();
		// Paired with removeMenuProvider in onDestroyView; without that removal each recreated
		// view would add another provider.
		menuHost.addMenuProvider(this);
		final ListView lv = v.findViewById(R.id.listview);
		// The empty view is shown instead of the list whenever the adapter has no rows.
		lv.setEmptyView(v.findViewById(R.id.emptylistview));
		// show the context menu
		registerForContextMenu(lv);
		// The adapter is built over prefs.getTargetList(); clicks and context actions below treat
		// list positions as Prefs indexes.
		targetAdapter = new TargetAdapter(requireActivity(), prefs.getTargetList());
		lv.setAdapter(targetAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				selectedTarget(position);
				// Returns to the previous screen right after the choice is stored.
				getParentFragmentManager().popBackStackImmediate();
			}
		});
		// set what to do when the result of output file selection is returned
		exportDBResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// A cancelled picker returns a non-OK code, and nothing is written.
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent resultData = result.getData();
							if (resultData != null)
								exportDB2(resultData.getData());
						}
					}
				});
		// get the selected file while importing/replacing target list
		importDBResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// Replace flow: once confirmed, the picked file's entries replace the
						// whole list (merge=false).
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent resultData = result.getData();
							if (resultData != null)
								importDB2(resultData.getData(), false);
						}
					}
				});
		// get the selected file while merging target lists
		mergeDBResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// With merge=true the file's entries are appended to the existing list
						// instead of replacing it.
						if (result.getResultCode() == Activity.RESULT_OK) {
							Intent resultData = result.getData();
							if (resultData != null)
								importDB2(resultData.getData(), true);
						}
					}
				});
	}

	/**
	 * The first refresh happens UI_DELAY ms after resume; timerRunnable then re-posts itself.
	 */
	private void startUiTimer() {
		isRunning=true;
		timerHandler.postDelayed(timerRunnable, UI_DELAY);
	}

	/**
	 * Clearing the flag and removing pending callbacks together stop the loop, whether the
	 * runnable is queued or running.
	 */
	private void stopUiTimer() {
		isRunning=false;
		timerHandler.removeCallbacks(timerRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing only between onResume and onPause keeps the handler from touching the list
		// while the fragment is hidden.
		startUiTimer();
	}

	@Override
	public void onPause() {
		super.onPause();
		stopUiTimer();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		menuHost.removeMenuProvider(this);
		// Dropped so the fragment does not keep the destroyed view hierarchy alive.
		binding = null;
	}

	/**
	 * Splits the chosen entry, for example "Base=AB12cd" into name "Base" and locator "AB12cd". It
	 * stores both as the current target and shows them in a toast.
	 */
	private void selectedTarget(int which) {
		String[] entry = prefs.getTargetListItem(which).split("=");
		prefs.setTarget(entry[0], entry[1]);
		Utils.showToast(getContext(), entry[0] + "\n" + entry[1]);
	}

	///////////////////////////////////////
	// top-level menu
	///////////////////////////////////////

	@Override
	public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
		// Clearing first leaves only the target_menu items in the host menu.
		menu.clear();
		menuInflater.inflate(R.menu.target_menu, menu);
	}

	@Override
	public void onPrepareMenu(@NonNull Menu menu) {
	}

	@Override
	public void onMenuClosed(@NonNull Menu menu) {
	}

	///////////////////////////////////////
	// context menu
	///////////////////////////////////////

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the target list is registered for a context menu, so other views get no items.
		if (v.getId() == R.id.listview) {
			MenuInflater inflater = requireActivity().getMenuInflater();
			inflater.inflate(R.menu.target_context_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(@NonNull MenuItem item) {
		// The menu info carries the long-pressed row position. When it is null, or the id matches
		// none of the four, the item goes to the superclass.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (info != null) {
			int itemId = item.getItemId();
			if (itemId == R.id.shareTarget) {
				shareTarget(info.position);
				return true;
			} else if (itemId == R.id.editName) {
				editTargetName(info.position);
				return true;
			} else if (itemId == R.id.editLocator) {
				editTargetLocator(info.position);
				return true;
			} else if (itemId == R.id.delete) {
				deleteTarget(info.position);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onMenuItemSelected(@NonNull MenuItem item) {
		// Each id is tested separately; at most one can match, so at most one action runs.
		int itemId = item.getItemId();
		if (itemId == R.id.action_exportDB)
			exportDB();
		if (itemId == R.id.action_importDB)
			importDB();
		if (itemId == R.id.action_mergeDB)
			mergeDB();
		return false;
	}

	///////////////////////////////////////
	// utility functions
	///////////////////////////////////////

	private void shareTarget(int pos) {
		// With the standard-URI preference only "geo:lat,lon" is sent. Otherwise a query with the
		// label and zoom 16 is added: latitude 48.1, longitude 11.5 and name Base give
		// "geo:48.1,11.5?q=48.1%2C11.5(Base)&z=16", because Uri.encode escapes the comma but keeps
		// the parentheses.
		String[] entry = prefs.getTargetListItem(pos).split("=");
		// if there is no target name, use a generic one
		String name = entry[0].equals("") ? "HamGPS Target" : entry[0];
		double latitude = Maidenhead.getLatitude(entry[1]);
		double longitude = Maidenhead.getLongitude(entry[1]);
		String data = "geo:" + latitude + "," + longitude;
		if (!prefs.getPrefsUseStandardGeoUri()) {
			data += "?";
			data += "q=";
			data += Uri.encode(latitude + "," + longitude + "(" + name + ")");
			data += "&z=16";
		}
		Uri geoUri = Uri.parse(data);
		Intent intent = new Intent(Intent.ACTION_VIEW, geoUri);
		// resolveActivity returns null when no installed app handles the geo Uri, so the chooser
		// only starts when one exists.
		if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent, "Share using:"));
		} else
			Utils.showInfoMessage(requireActivity(),
					"There is no application installed to support geographical locations.");
	}

	/**
	 * Renaming keeps the stored locator and writes "newName=locator" back at the same position. A
	 * name that is empty after trimming and filtering is refused with a toast.
	 */
	private void editTargetName(final int pos) {
		String[] entry = prefs.getTargetListItem(pos).split("=");
		// pick adequate callsign or name
		final String targetName = entry[0];
		final String targetLocator = entry[1];

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
		alertDialog.setTitle("Edit name");
		alertDialog.setMessage("Enter new name for " + targetName);

		final EditText input = new EditText(requireActivity());
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
		input.setSingleLine();
		input.setText(targetName, TextView.BufferType.EDITABLE);
		alertDialog.setView(input);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				String newName = Utils.filterUnwantedChars(input.getText().toString().trim());
				if (newName.length() > 0) {
					String newEntry = newName + "=" + targetLocator;
					prefs.replaceTargetListItem(pos, newEntry);
					// The entry is replaced in Prefs and the adapter is told to redraw at once,
					// rather than waiting for the next timer tick.
					targetAdapter.notifyDataSetChanged();
				}
				else
					Utils.showToast(requireActivity(), "Nothing entered");
			} });

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.show();
	}

	/**
	 * Same flow as editTargetName, but here the locator is replaced and the name is kept. The new
	 * locator must pass Maidenhead.checkLocator.
	 */
	private void editTargetLocator(final int pos) {
		String[] entry = prefs.getTargetListItem(pos).split("=");
		// pick adequate callsign or name
		final String targetName = entry[0];
		final String targetLocator = entry[1];

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
		alertDialog.setTitle("Edit locator");
		alertDialog.setMessage("Enter new locator for " + targetName);

		final EditText input = new EditText(requireActivity());
		input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
		input.setSingleLine();
		input.setText(targetLocator, TextView.BufferType.EDITABLE);
		alertDialog.setView(input);

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				// Upper-casing before validation means " ab12 " is checked and stored as "AB12".
				String newLocator = input.getText().toString().toUpperCase().trim();
				if (newLocator.length() > 0) {
					// An invalid locator leaves the stored entry unchanged and shows an error
					// instead.
					if (Maidenhead.checkLocator(newLocator)) {
						String newEntry = targetName + "=" + newLocator;
						prefs.replaceTargetListItem(pos, newEntry);
						targetAdapter.notifyDataSetChanged();
					}
					else Utils.showErrorMessage(requireActivity(),
							newLocator + " is not a valid locator");
				}
				else
					Utils.showToast(requireActivity(), "Nothing entered");
			} });

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.show();
	}

	private void deleteTarget(final int pos) {
		// pos is the row that was long-pressed when the menu opened; the entry is only removed
		// after the user confirms.
		String[] entry = prefs.getTargetListItem(pos).split("=");
		// pick adequate callsign or name
		String msg = entry[0];
		new AlertDialog.Builder(requireActivity())
				.setTitle("Delete entry")
				.setMessage("Are you sure you want to delete " + msg + "?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.deleteTargetListItem(pos);
						targetAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { }
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

	///////////////////////////////////////////
	// DB file management
	///////////////////////////////////////////

	private boolean writeFile(Uri uri, String data) {
		// writing a file is very much like reading, but a lot simpler
		try (ParcelFileDescriptor pfd = requireActivity().getContentResolver().openFileDescriptor(uri, "wt");
			 FileOutputStream fileOutputStream = new FileOutputStream(pfd.getFileDescriptor())) {
			// Mode "wt" truncates the target, so a shorter export leaves no old bytes at the end;
			// getBytes uses the platform default charset.
			fileOutputStream.write(data.getBytes());
			return true;
		} catch (Exception e) {
			// Any failure to open or write is shown as a message and reported as false, so
			// exportDB2 skips its success note.
			Utils.showErrorMessage(requireActivity(), e.toString());
			return false;
		}
	}

	/**
	 * Returns the file as a list of lines, each with "\n" added back, which importDB3 later trims
	 * off; an unreadable file gives an empty list.
	 */
	private ArrayList<String> readFile(Uri uri) {
		ArrayList<String> tempData = new ArrayList<>();
		try (InputStream inputStream = requireActivity().getContentResolver().openInputStream(uri)) {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String receiveString;
			while ((receiveString = bufferedReader.readLine()) != null)
				tempData.add(receiveString + "\n");
		} catch (Exception e) {
			Utils.showErrorMessage(requireActivity(), "Error reading file");
			// a half-read file is not applied
			tempData.clear();
		}
		return tempData;
	}

	///////////////////////////////////////////
	// Export current target list to a file
	///////////////////////////////////////////

	private void exportDB() {
		// Suggests the default name "HamGPS-yyyyMMdd-HHmmss.txt" from the current time, and the
		// user may still rename it in the picker. Locale.US keeps the digits ASCII whatever the
		// device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
		Date now = new Date();
		now.setTime(System.currentTimeMillis());
		String formatDate = sdf.format(now);
		String newFileName = "HamGPS-" + formatDate + ".txt";
		Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, newFileName);
		exportDBResultLauncher.launch(intent);
	}

	/**
	 * Writes a "#" header line, then one "name = locator" line per target. importDB3 skips the
	 * header because it has no '=' and trims the spaces around '=', so an exported file can be
	 * imported again.
	 */
	private void exportDB2(Uri uri) {
		StringBuilder tempData = new StringBuilder("# HamGPS data file\n");
		for (int x=0; x<prefs.getTargetListSize(); x++) {
			String[] targetData = prefs.getTargetListItem(x).split("=");
			tempData.append(targetData[0]).append(" = ").append(targetData[1]).append("\n");
		}
		// The success message appears only when writeFile returned true; failures were already
		// reported there.
		if (writeFile(uri, tempData.toString()))
			Utils.showInfoMessage(requireActivity(),"Target list saved to " + getUriFileName(uri));
	}

	///////////////////////////////////////////
	// Import a target list from a file
	///////////////////////////////////////////

	private void importDB() {
		// Opens the picker for an existing plain-text document. mergeDB differs only in the
		// launcher, which decides replace versus merge.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		importDBResultLauncher.launch(intent);
	}

	private void mergeDB() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("text/plain");
		mergeDBResultLauncher.launch(intent);
	}

	private void importDB2(Uri uri, Boolean merge) {
		// Nothing is read until the user confirms; the dialog text names the picked file through
		// getUriFileName.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireActivity());
		if (merge) {
			alertDialog.setTitle("Merge Target List");
			alertDialog.setMessage("Merge current targets with those in " + getUriFileName(uri) + " file?");
		} else {
			alertDialog.setTitle("Replace Target List");
			alertDialog.setMessage("Replace *ALL* targets with those in " + getUriFileName(uri) +
					" file?" + "\n\n" + "This operation can't be undone.");
		}

		alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				importDB3(uri, merge);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.show();
	}

	/**
	 * A line must split into exactly two parts on '=', so the header, blank lines and "a=b=c" are
	 * skipped. The name is trimmed and filtered, and the locator upper-cased and trimmed. A pair
	 * is kept only if the name is non-empty and the locator valid, so "Base = ab12cd\n" becomes
	 * "Base=AB12CD" if checkLocator accepts it.
	 */
	private void importDB3(Uri uri, Boolean merge) {
		importedData.clear();
		ArrayList<String> tempData = readFile(uri);
		for (int x=0; x<tempData.size(); x++) {
			String[] tmp = tempData.get(x).split("=");
			if (tmp.length == 2) {
				// clean up data
				tmp[0] = Utils.filterUnwantedChars(tmp[0].trim());
				tmp[1] = tmp[1].toUpperCase().trim();
				// check data
				if (tmp[0].length() > 0 && Maidenhead.checkLocator(tmp[1]))
					importedData.add(tmp[0] + "=" + tmp[1]);
			}
		}
		// When no line survives, Prefs is left alone, so an empty or unreadable file cannot wipe
		// the list even in replace mode. The adapter is not notified here; the running timer
		// redraws the rows.
		if (importedData.size() > 0) {
			if (merge) {
				prefs.addItemsToTargetList(importedData);
			} else {
				prefs.replaceTargetList(importedData);
			}
		}
	}

	/**
	 * Falls back to an empty string when no DocumentFile can be made for the Uri; the result is
	 * used only in messages.
	 */
	private String getUriFileName(Uri uri) {
		DocumentFile dfile = DocumentFile.fromSingleUri(requireActivity(), uri);
		if (dfile != null) return dfile.getName();
		else return "";
	}

	/**
	 * Runs on the main looper every UI_DELAY ms while isRunning is set. Once the flag is cleared
	 * it returns without re-posting, which ends the loop.
	 */
	private final Runnable timerRunnable = new Runnable() {
		@Override
		public void run() {
			if (isRunning) {
				// update distance/bearing
				if (targetAdapter != null) targetAdapter.notifyDataSetChanged();
				// tell timer to run again after UI_DELAY ms
				timerHandler.postDelayed(this, UI_DELAY);
			}
		}
	};
}
