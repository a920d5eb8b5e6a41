/*
 * Loads a four-level area tree (country, province, city, county) from a JSON asset into nested
 * lists held by a lazily created singleton, and turns one country's subtree into nested picker
 * options. get() creates the single instance, whose constructor starts a background thread that
 * reads the asset, builds and sorts every level with one shared comparator, and only then
 * publishes the top-level list. Until that happens getCountrys returns null, the lookups return
 * null and the picker list is empty. The lookup methods scan a list in order and return the first
 * entry whose name or code is equal to the argument. release() empties any published list and
 * drops the instance, so the next get() parses the asset again.
 */
package com.mivovel.bean;

import com.mivovel.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Countrys extends BaseBean {
    /**
     * Region of the device locale, stored by the loader just before the list is published; null
     * until a load succeeds, and static, so it keeps its last value across release() and a new
     * instance.
     */
    private static String LOCALE_LABEL;
    /**
     * Volatile so the unlocked first read in get() sees a fully constructed instance.
     */
    private static volatile Countrys mCountrys;

    /**
     * Clears the list in place, so any caller still holding the reference returned by getCountrys
     * sees it empty, then drops the singleton. A load still running keeps its reference to the
     * dropped instance and publishes into that one, not into the next.
     */
    public static synchronized void release(){
        if(mCountrys!=null){
            ArrayList<BeanCountry> list = mCountrys.getCountrys();
            if (list != null) {
                list.clear();
            }
            mCountrys = null;
        }
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second read under
     * the class lock stops two threads from each creating an instance and starting a load. Returns
     * at once; the data arrives later.
     */
    public static Countrys get() {
        Countrys instance = mCountrys;
        if (instance == null) {
            synchronized (Countrys.class) {
                instance = mCountrys;
                if (instance == null) {
                    instance = mCountrys = new Countrys();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so get() is the only way to create an instance; each instance starts its own
     * parsing thread, so callers never wait on asset I/O.
     */
    private Countrys() {
        super();
        // Loads the country/province/city/county tree from assets in the background
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                BufferedReader br = null;
                try {
                    is = BaseData.get().getContext().getResources().getAssets().open(Path.ASSETS_FILE_COUNTRYS_JSON);
                    br = new BufferedReader(new InputStreamReader(new BufferedInputStream(is)));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    // Lines are joined without their breaks, which JSON tolerates because raw line
                    // breaks may only appear as whitespace between tokens.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    // The root must be an object with a "countrys" array; a missing "code", "name"
                    // or "provinces" key makes getJSONArray or getString throw, which jumps to the
                    // outer catch and aborts the whole load.
                    JSONArray countrys = new JSONObject(sb.toString()).getJSONArray("countrys");
                    // The list is built locally and published only once filled and sorted, so if
                    // parsing throws midway the field stays null and LOCALE_LABEL stays null.
                    ArrayList<BeanCountry> loaded = new ArrayList<>();
                    // One comparator serves all four levels because each level extends BeanArea.
                    CountryComparator comparator = new CountryComparator();
                    for (int countrysIndex = 0; countrysIndex < countrys.length(); countrysIndex++) {
                        JSONObject country = countrys.getJSONObject(countrysIndex);
                        BeanCountry beanCountry = new BeanCountry();
                        // code and name are reused as scratch variables at every depth of the
                        // nesting.
                        String code = country.getString("code");
                        String name = country.getString("name");
                        beanCountry.setCode(code);
                        beanCountry.setName(name);
                        JSONArray provinces = country.getJSONArray("provinces");
                        for (int provsIndex = 0; provsIndex < provinces.length(); provsIndex++) {
                            JSONObject province = provinces.getJSONObject(provsIndex);
                            BeanProvince beanProvince = new BeanProvince();
                            code = province.getString("code");
                            name = province.getString("name");
                            beanProvince.setCode(code);
                            beanProvince.setName(name);
                            JSONArray citys;
                            try {
                                citys = province.getJSONArray("citys");
                            } catch (Exception ignored) {
                                // provinces without a city list are skipped
                                continue;
                            }
                            for (int citysIndex = 0; citysIndex < citys.length(); citysIndex++) {
                                JSONObject city = citys.getJSONObject(citysIndex);
                                BeanCity beanCity = new BeanCity();
                                code = city.getString("code");
                                name = city.getString("name");
                                beanCity.setCode(code);
                                beanCity.setName(name);
                                JSONArray countys;
                                try {
                                    countys = city.getJSONArray("countys");
                                } catch (Exception ignored) {
                                    // cities without a county list are skipped
                                    continue;
                                }
                                for (int countysIndex = 0; countysIndex < countys.length(); countysIndex++) {
                                    JSONObject county = countys.getJSONObject(countysIndex);
                                    BeanCounty beanCounty = new BeanCounty();
                                    code = county.getString("code");
                                    name = county.getString("name");
                                    beanCounty.setCode(code);
                                    beanCounty.setName(name);
                                    beanCity.getCountys().add(beanCounty);
                                }
                                beanProvince.getCitys().add(beanCity);
                                // Each county list is sorted once, after it is complete; the city
                                // itself is ordered among its siblings when the province's loop
                                // ends.
                                Collections.sort(beanCity.getCountys(), comparator);
                            }
                            beanCountry.getProvinces().add(beanProvince);
                            Collections.sort(beanProvince.getCitys(), comparator);
                        }
                        loaded.add(beanCountry);
                        // Provinces are sorted only after every province of this country has been
                        // added.
                        Collections.sort(beanCountry.getProvinces(), comparator);
                    }
                    // The top level is sorted last, so the published list is ordered at every
                    // depth.
                    Collections.sort(loaded, comparator);
                    LOCALE_LABEL = BaseData.get().getContext().getResources().getConfiguration().locale.getCountry();
                    // Volatile write that publishes the finished tree; a reader that sees a
                    // non-null list also sees all nested lists filled and sorted.
                    Countrys.this.countrys = loaded;
                } catch (Exception e) {
                    // Failures are only printed; the list stays null and this instance never
                    // retries, so only release() followed by get() starts a new load.
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Null until the background load succeeds; volatile so the loader thread's write is visible to
     * other threads.
     */
    private volatile ArrayList<BeanCountry> countrys;

    /**
     * Returns the live list, not a copy, and null while loading or after a failed load.
     */
    public ArrayList<BeanCountry> getCountrys() {

        return countrys;
    }

    private void setCountrys(ArrayList<BeanCountry> countrys) {
        this.countrys = countrys;
    }

    /**
     * Matches the device region against country codes; while loading, LOCALE_LABEL is null,
     * equals(null) is false for every code, and the result is null.
     */
    public BeanCountry getDefaultCountry() {
        return indexCodeOf(LOCALE_LABEL);
    }

    /**
     * Exact, case-sensitive match on name; the first match wins, null when nothing matches or the
     * list is not loaded.
     */
    public BeanCountry indexNameOf(String countryName) {
        BeanCountry beanCountry = null;
        if (countrys == null) {
            return null;
        }
        for (BeanCountry country : countrys) {
            if (country.getName().equals(countryName)) {
                beanCountry = country;
                break;
            }
        }
        return beanCountry;
    }

    /**
     * Same rules as indexNameOf, matching on code instead of name.
     */
    public BeanCountry indexCodeOf(String countryCode) {
        BeanCountry beanCountry = null;
        if (countrys == null) {
            return null;
        }
        for (BeanCountry country : countrys) {
            if (country.getCode().equals(countryCode)) {
                beanCountry = country;
                break;
            }
        }
        return beanCountry;
    }

    /**
     * Passing null makes the overload fall back to the device region.
     */
    public ArrayList<BeanOptions> toOptionsPicker() {
        return toOptionsPicker(null);
    }

    public ArrayList<BeanOptions> toOptionsPicker(String countryCode) {//默认为所在国家
        ArrayList<BeanOptions> options = new ArrayList<>();
        Log.i("LOCALE_LABEL = " + LOCALE_LABEL);
        // The country is resolved in three steps: the given code, else the device region; if that
        // finds nothing, the country named "中国"; if that also fails, as it does while loading, an
        // empty list is returned.
        BeanCountry defaultCountry = indexCodeOf(countryCode == null ? LOCALE_LABEL : countryCode);
        if(defaultCountry==null){
            defaultCountry = indexNameOf("中国");
        }
        if(defaultCountry==null){
            return options;
        }
        // Builds a three-level option tree: each province option holds its city options, and each
        // city option holds its county options; the country itself is not an option, and the order
        // follows the sorted tree.
        for (BeanProvince province : defaultCountry.getProvinces()) {
            BeanOptions option = new BeanOptions();
            option.setName(province.getName());
            option.setCode(province.getCode());
            for (BeanCity city : province.getCitys()) {
                BeanOptions cityOptions = new BeanOptions();
                cityOptions.setName(city.getName());
                cityOptions.setCode(city.getCode());
                for (BeanCounty county : city.getCountys()) {
                    BeanOptions countyOptions = new BeanOptions();
                    countyOptions.setName(county.getName());
                    countyOptions.setCode(county.getCode());
                    cityOptions.getOptions().add(countyOptions);
                }
                option.getOptions().add(cityOptions);
            }
            options.add(option);
        }
        return options;
    }

    /**
     * Country level: owns its provinces and offers name and code lookups over them with the same
     * first-match, null-when-absent rules.
     */
    public static class BeanCountry extends BeanArea {
        private ArrayList<BeanProvince> provinces = new ArrayList<BeanProvince>();

        public ArrayList<BeanProvince> getProvinces() {
            return provinces;
        }

        public void setProvinces(ArrayList<BeanProvince> provinces) {
            this.provinces = provinces;
        }

        /**
         * Linear scan, so cost grows with the number of provinces.
         */
        public BeanProvince indexNameOf(String provinceName) {
            BeanProvince beanProvince = null;
            for (BeanProvince province : provinces) {
                if (province.getName().equals(provinceName)) {
                    beanProvince = province;
                    break;
                }
            }
            return beanProvince;
        }

        public BeanProvince indexCodeOf(String provinceCode) {
            BeanProvince beanProvince = null;
            for (BeanProvince province : provinces) {
                if (province.getCode().equals(provinceCode)) {
                    beanProvince = province;
                    break;
                }
            }
            return beanProvince;
        }

    }

    /**
     * Province level: owns its cities, filled by the loader only for provinces that have a "citys"
     * array.
     */
    public static class BeanProvince extends BeanArea {
        private ArrayList<BeanCity> citys = new ArrayList<BeanCity>();

        public ArrayList<BeanCity> getCitys() {
            return citys;
        }

        public void setCitys(ArrayList<BeanCity> citys) {
            this.citys = citys;
        }

        /**
         * First city whose name equals the argument, or null.
         */
        public BeanCity indexNameOf(String cityName) {
            BeanCity beanCity = null;
            for (BeanCity city : citys) {
                if (city.getName().equals(cityName)) {
                    beanCity = city;
                    break;
                }
            }
            return beanCity;
        }

        public BeanCity indexCodeOf(String cityCode) {
            BeanCity beanCity = null;
            for (BeanCity city : citys) {
                if (city.getCode().equals(cityCode)) {
                    beanCity = city;
                    break;
                }
            }
            return beanCity;
        }

    }

    /**
     * City level: owns its counties, filled by the loader only for cities that have a "countys"
     * array.
     */
    public static class BeanCity extends BeanArea {

        private ArrayList<BeanCounty> countys = new ArrayList<BeanCounty>();

        public ArrayList<BeanCounty> getCountys() {
            return countys;
        }

        public void setCountys(ArrayList<BeanCounty> countys) {
            this.countys = countys;
        }

        /**
         * First county whose name equals the argument, or null; indexCodeOf below does the same by
         * code.
         */
        public BeanCounty indexNameOf(String countyName) {
            BeanCounty beanCounty = null;
            for (BeanCounty county : countys) {
                if (county.getName().equals(countyName)) {
                    beanCounty = county;
                    break;
                }
            }
            return beanCounty;
        }

        public BeanCounty indexCodeOf(String countyCode) {
            BeanCounty beanCounty = null;
            for (BeanCounty county : countys) {
                if (county.getCode().equals(countyCode)) {
                    beanCounty = county;
                    break;
                }
            }
            return beanCounty;
        }

    }

    /**
     * Leaf level: carries only the name and code inherited from BeanArea.
     */
    public static class BeanCounty extends BeanArea {
    }

    /**
     * Shared name and code holder for all four levels; private, but its public getters and setters
     * are reached through the public subclasses.
     */
    private static class BeanArea extends BaseBean {
        private String name;
        private String code;

        public BeanArea() {
            super();
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

    }

    /**
     * Orders entries by a fixed priority list of names and then by plain string order; the same
     * list is used at every level, so country names and province names share one ranking.
     */
    private static class CountryComparator implements Comparator<BeanArea> {

        @Override
        public int compare(BeanArea l, BeanArea r) {
            String lName = l.getName();
            String rName = r.getName();
            // Used only when neither name is in the list; then String.compareTo orders by UTF-16
            // code units.
            int compareTo = lName.compareTo(rName);
            if (lName.equals("中国")) {
                compareTo = -1;
            } else if (rName.equals("中国")) {
                compareTo = 1;
            } else if (lName.equals("四川")) {
                compareTo = -1;
            } else if (rName.equals("四川")) {
                compareTo = 1;
            } else if (lName.equals("重庆")) {
                compareTo = -1;
            } else if (rName.equals("重庆")) {
                compareTo = 1;
            } else if (lName.equals("北京")) {
                compareTo = -1;
            } else if (rName.equals("北京")) {
                compareTo = 1;
            } else if (lName.equals("上海")) {
                compareTo = -1;
            } else if (rName.equals("上海")) {
                compareTo = 1;
            } else if (lName.equals("广东")) {
                compareTo = -1;
            } else if (rName.equals("广东")) {
                compareTo = 1;
            } else if (lName.equals("天津")) {
                compareTo = -1;
            } else if (rName.equals("天津")) {
                compareTo = 1;
            } else if (lName.equals("江苏")) {
                compareTo = -1;
            } else if (rName.equals("江苏")) {
                compareTo = 1;
            } else if (lName.equals("浙江")) {
                compareTo = -1;
            } else if (rName.equals("浙江")) {
                compareTo = 1;
            } else if (lName.equals("俄罗斯")) {
                compareTo = -1;
            } else if (rName.equals("俄罗斯")) {
                compareTo = 1;
            } else if (lName.equals("乌克兰")) {
                compareTo = -1;
            } else if (rName.equals("乌克兰")) {
                compareTo = 1;
            } else if (lName.equals("法国")) {
                compareTo = -1;
            } else if (rName.equals("法国")) {
                compareTo = 1;
            } else if (lName.equals("美国")) {
                compareTo = -1;
            } else if (rName.equals("美国")) {
                compareTo = 1;
            } else if (lName.equals("韩国")) {
                compareTo = -1;
            } else if (rName.equals("韩国")) {
                compareTo = 1;
            } else if (lName.equals("巴西")) {
                compareTo = -1;
            } else if (rName.equals("巴西")) {
                compareTo = 1;
            } else if (lName.equals("英国")) {
                compareTo = -1;
            } else if (rName.equals("英国")) {
                compareTo = 1;
            } else if (lName.equals("德国")) {
                compareTo = -1;
            } else if (rName.equals("德国")) {
                compareTo = 1;
            } else if (lName.equals("澳大利亚")) {
                compareTo = -1;
            } else if (rName.equals("澳大利亚")) {
                compareTo = 1;
            } else if (lName.equals("泰国")) {
                compareTo = -1;
            } else if (rName.equals("泰国")) {
                compareTo = 1;
            }
            return compareTo;
        }

    }

}
