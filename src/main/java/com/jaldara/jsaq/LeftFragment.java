/*
 * Builds the side-menu panel that lists the GPS city and the user's favourite cities. The user can
 * search to add a favourite, tap a row to make it the default, long-press a row to delete it, or
 * switch to a second panel of links. Each edit goes first to the shared static state in
 * MyApplication, then to SharedPreferences, and then the list adapter is refreshed and the host is
 * told through the two OnFavCityListener fields, which must be set before any of these actions
 * run. Every method catches its own exceptions, prints them and passes them to
 * Crashlytics.logException instead of rethrowing.
 */
package com.jaldara.jsaq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldara.jsaq.adapter.CityListAdapter;
import com.jaldara.jsaq.bean.City;
import com.jaldara.jsaq.util.Constants;
import com.jaldara.jsaq.util.Crashlytics;
import com.jaldara.jsaq.util.Helper;
import com.jaldara.jsaq.util.MyLog;
import com.jaldara.jsaq.util.SearchAllArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class LeftFragment extends Fragment {
    /**
     * Backing list of the adapter: the GPS city, when there is one, stays at index 0 and the
     * favourites follow it, newest first.
     */
    public ArrayList<City> mCityItems;
    public CityListAdapter mCitylistAdapter;
    /**
     * Set to this fragment in onCreateView; the click handlers reach the activity and string
     * resources through it.
     */
    public Fragment instance;
    public ListView list;
    /**
     * Called after the default city changes.
     */
    public OnFavCityListener onDefaultCityChangedListener;
    /**
     * Called after a favourite is added or removed; this class only reads both listener fields, so
     * the host has to assign them.
     */
    public OnFavCityListener onNewFavCityAddedListener;

    /**
     * The host implements these callbacks; this class calls onDefaultCityChanged through one field
     * and onFavCityChanged through the other.
     */
    public interface OnFavCityListener {
        void onDefaultCityChanged();

        void onFavCityChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.fragment_left, container, false);
            instance = this;
            // Suggestions come from the full canton name array, the same array MyApplication uses
            // as the keys of cityMap.
            SearchAllArrayAdapter<String> adapter = new SearchAllArrayAdapter<>(getActivity(), R.layout.item_dropdown, getResources().getStringArray(R.array.canton_names));
            final AutoCompleteTextView textView = (AutoCompleteTextView) rootView.findViewById(R.id.editText1);
            // Suggestions appear after a single typed character.
            textView.setThreshold(1);
            textView.setAdapter(adapter);
            textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
                    // The city name is read from the clicked row's tag, not its text, and turned
                    // into a String by concatenation.
                    LeftFragment.this.addFav(((TextView) view).getTag()+"");
                }
            });
            textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Hides the keyboard whenever the search box loses focus.
                    if (!hasFocus) {
                        ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            });
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textView.getWindowToken(), 0);
            // A GPS city name missing from cityMap is replaced by parentGPSCity; this also happens
            // when GPSCity is null, because HashMap accepts a null key.
            if (MyApplication.cityMap.get(MyApplication.GPSCity) == null) {
                MyApplication.GPSCity = MyApplication.parentGPSCity;
            }
            mCityItems = new ArrayList<>();
            // The GPS city goes first, but only when it is non-null and not blank.
            if (!(MyApplication.GPSCity == null || MyApplication.GPSCity.trim().length() <= 0)) {
                mCityItems.add(new City(MyApplication.GPSCity));
            }
            // favourites go after the GPS city when there is one
            for (String cityName : MyApplication.favCities) {
                // Blank names and a favourite equal to the GPS city are skipped, so the GPS city
                // is never listed twice.
                if (cityName.trim().length() > 0 && !cityName.equals(MyApplication.GPSCity)) {
                    // Each favourite is inserted at the head of the favourite section, which
                    // reverses the set's order: favourites A, B, C with GPS city G give G, C, B,
                    // A, and without a GPS city they give C, B, A.
                    if (MyApplication.GPSCity == null || MyApplication.GPSCity.trim().length() <= 0) {
                        mCityItems.add(0, new City(cityName));
                    } else {
                        mCityItems.add(1, new City(cityName));
                    }
                }
            }
            mCitylistAdapter = new CityListAdapter(getActivity(), R.layout.item_left_city, mCityItems);
            ListView list = (ListView) rootView.findViewById(R.id.list);
            list.setAdapter(mCitylistAdapter);
            list.setLongClickable(true);
            // A long press deletes a favourite after confirmation; returning true consumes the
            // press, so it is not also treated as a click.
            list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
                    LeftFragment.this.removeFav(v, position);
                    return true;
                }
            });
            // A tap makes the row's city the default and then closes the menu.
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    LeftFragment.this.setDefaultCity(v, position);
                }
            });
            // These two buttons switch between the city panel and the links panel.
            rootView.findViewById(R.id.other).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeftFragment.this.toOthers();
                }
            });
            rootView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LeftFragment.this.backtoCities();
                }
            });
            // Each of the remaining four buttons starts a new activity; feedback and support both
            // pass the support_url string to WebActivity as the "url" extra.
            rootView.findViewById(R.id.standard_ref).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent helpIntent = new Intent(LeftFragment.this.instance.getActivity(), PDFActivity.class);
                    LeftFragment.this.startActivity(helpIntent);
                }
            });
            rootView.findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent helpIntent = new Intent(LeftFragment.this.instance.getActivity(), HelpActivity.class);
                    LeftFragment.this.startActivity(helpIntent);
                }
            });
            rootView.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent helpIntent = new Intent(LeftFragment.this.instance.getActivity(), WebActivity.class);
                    helpIntent.putExtra("url", LeftFragment.this.instance.getString(R.string.support_url));
                    LeftFragment.this.startActivity(helpIntent);
                }
            });
            rootView.findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent helpIntent = new Intent(LeftFragment.this.instance.getActivity(), WebActivity.class);
                    helpIntent.putExtra("url", LeftFragment.this.instance.getString(R.string.support_url));
                    LeftFragment.this.startActivity(helpIntent);
                }
            });
            return rootView;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * The views are found through the host activity, so this needs the fragment to be attached;
     * when it is detached, getActivity returns null and the resulting exception is only logged.
     */
    public void toOthers() {
        try {
            // the two panels are always shown one at a time
            getActivity().findViewById(R.id.cities).setVisibility(View.GONE);
            getActivity().findViewById(R.id.others).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Shows the city panel again; it is called whenever the fragment is hidden, so the menu
     * reopens on the cities.
     */
    public void backtoCities() {
        try {
            getActivity().findViewById(R.id.cities).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.others).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Replaces each entry with a City constructed from the old one, keeping positions, and then
     * redraws the list; the add, delete and default paths all call it after changing shared state.
     */
    public void refresh() {
        try {
            ArrayList<City> tempList = new ArrayList<>();
            Iterator<City> it = mCityItems.iterator();
            while (it.hasNext()) {
                City c = it.next();
                tempList.add(new City(c));
            }
            mCityItems.clear();
            mCityItems.addAll(tempList);
            mCitylistAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Adds a favourite and makes it the default without closing the menu. Nothing changes if the
     * name is already listed, is already a favourite, hits the cap, or is the GPS city.
     */
    public void addFav(String cityName) {
        try {
            // Scans the displayed list first; an exact cityName match returns at once, and the
            // remaining checks run only when the scan finishes without a match.
            Iterator<City> it = mCityItems.iterator();
            while (true) {
                if (!it.hasNext()) {
                    if (MyApplication.favCities.contains(cityName)) {
                        return;
                    }
                    // at most 10 favourites, plus the GPS city if present
                    if (MyApplication.GPSCity == null || MyApplication.GPSCity.trim().length() <= 0) {
                        // Without a GPS city the list holds only favourites, so 10 entries means
                        // the cap is reached; with a GPS city the same cap means 11 entries.
                        if (mCityItems.size() == 10) {
                            MyLog.showMessage(getActivity(), getResources().getString(R.string.warnning_10_fav_city));
                            return;
                        }
                    } else if (mCityItems.size() == 11) {
                        MyLog.showMessage(getActivity(), getResources().getString(R.string.warnning_10_fav_city));
                        return;
                    }
                    // LinkedHashSet.add returns false for a name that is already present, so the
                    // set and the list change together or not at all.
                    if (!cityName.equals(MyApplication.GPSCity) && MyApplication.favCities.add(cityName)) {
                        City c = new City(cityName);
                        if (MyApplication.GPSCity == null || MyApplication.GPSCity.trim().length() <= 0) {
                            // These are the same positions onCreateView uses, so the new favourite
                            // appears first among the favourites.
                            mCityItems.add(0, c);
                        } else {
                            mCityItems.add(1, c);
                        }
                        // The set is saved before the listener runs, so the stored favourites
                        // already include the new one by then.
                        refresh();
                        saveFavCities();
                        onNewFavCityAddedListener.onFavCityChanged();
                        ((AutoCompleteTextView) getActivity().findViewById(R.id.editText1)).setText("");
                        // Uses the variant that keeps the menu open, unlike a tap on a row.
                        setDefaultCityNoClose(c);
                        return;
                    }
                    return;
                }
                City cc = it.next();
                if (cc.cityName.equals(cityName)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Writes the whole favourite set as a single string under FAV_CITY in the SETTING preferences;
     * apply updates the in-memory copy at once and writes to disk in the background.
     */
    private void saveFavCities() {
        try {
            SharedPreferences sp = getActivity().getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(Constants.Extra.FAV_CITY, Helper.GetString(MyApplication.favCities));
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Long-press handler: the City comes from the row view's tag, and GPS rows get no dialog at
     * all, so they cannot be deleted.
     */
    public void removeFav(View v, final int position) {
        try {
            final City city = (City) v.getTag();
            final SharedPreferences sp = getActivity().getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
            if (!city.isGPS) {
                // Nothing changes until the positive button is pressed; cancel only closes the
                // dialog.
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.areyousure_del) + city.cityName).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            // Deleting the default city also clears the stored default and resets
                            // latitude and longitude to -1.0, their starting values in
                            // MyApplication.
                            if (city.isDefault) {
                                MyApplication.defaultCity = "";
                                MyApplication.latitude = -1.0d;
                                MyApplication.longitude = -1.0d;
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString(Constants.Extra.D_CITY, MyApplication.defaultCity);
                                edit.apply();
                            }
                            // Preferences are rewritten only if the name was actually in the set.
                            if (MyApplication.favCities.remove(city.cityName)) {
                                LeftFragment.this.saveFavCities();
                            }
                            // Removes the entry by the position captured at long-press time, not
                            // by name.
                            LeftFragment.this.mCityItems.remove(position);
                            LeftFragment.this.refresh();
                            LeftFragment.this.onNewFavCityAddedListener.onFavCityChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Tap handler that does nothing when the tapped city is already the default; otherwise it
     * stores the name in MyApplication and under D_CITY, redraws the list, notifies the host and
     * then closes the menu.
     */
    public void setDefaultCity(View v, int position) {
        try {
            City city = (City) v.getTag();
            if (!city.isDefault) {
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
                MyApplication.defaultCity = city.cityName;
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(Constants.Extra.D_CITY, MyApplication.defaultCity);
                edit.apply();
                refresh();
                onDefaultCityChangedListener.onDefaultCityChanged();

                closeMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same steps as the tap handler, for a City object the caller already holds.
     */
    public void setDefaultCity(City city) {
        try  {
            if (!city.isDefault) {
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
                MyApplication.defaultCity = city.cityName;
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(Constants.Extra.D_CITY, MyApplication.defaultCity);
                edit.apply();
                refresh();
                onDefaultCityChangedListener.onDefaultCityChanged();
                closeMenu();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Same as setDefaultCity(City) but without closeMenu; addFav uses it so the menu stays open
     * after adding.
     */
    public void setDefaultCityNoClose(City city) {
        try  {
            if (!city.isDefault) {
                SharedPreferences sp = getActivity().getSharedPreferences(Constants.Extra.SETTING, Context.MODE_PRIVATE);
                MyApplication.defaultCity = city.cityName;
                SharedPreferences.Editor edit = sp.edit();
                edit.putString(Constants.Extra.D_CITY, MyApplication.defaultCity);
                edit.apply();
                refresh();
                onDefaultCityChangedListener.onDefaultCityChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Empties the search box; as in addFav, the view is looked up in the activity.
     */
    public void clearEditText() {
        try {
            ((AutoCompleteTextView) getActivity().findViewById(R.id.editText1)).setText("");
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * SlidingMenu.toggle switches between shown and hidden, so this closes the menu only when it
     * is open; the cast fails unless the host is MainActivity, and that failure is only logged.
     */
    public void closeMenu() {
        try {
            MainActivity ma = (MainActivity) getActivity();
            ma.getSlidingMenu().toggle();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Hiding the fragment resets it to the city panel.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            backtoCities();
        }
    }

    /**
     * The same reset happens when the fragment stops being visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            backtoCities();
        }
    }
}
