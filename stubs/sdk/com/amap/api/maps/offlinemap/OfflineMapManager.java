// Stand-in for the AMap 3D map SDK's OfflineMapManager. No network: the real SDK fetches its province and
// city list from AMap's server; this one offers a small built-in catalogue (defaultCatalogue(): provinces in
// administrative-code order, so the one-city entries - municipalities, Hong Kong, Macau - stand among the
// others, and the national overview last), or what setCatalogue was given. What is downloaded is kept for
// the process (as the SDK keeps it on the device): each manager reads it into its own province and city
// records when it is created, and every live manager's records follow each change. A download is simulated
// on the main looper: LOADING at 0/25/50/75 %, UNZIP at 100 %, then SUCCESS, one step every STEP_MS,
// reported through the requesting manager's OfflineMapDownloadListener. One item loads at a time; later
// requests wait. setCatalogue(defaultCatalogue()) starts afresh.
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class OfflineMapManager {
    public static final long STEP_MS = 500;

    private static final List<OfflineMapProvince> CATALOGUE = new ArrayList<>(defaultCatalogue());
    /** Item name (province or city) → {state, progress}; items not in it were never downloaded. */
    private static final Map<String, int[]> STORED = new HashMap<>();
    private static final List<WeakReference<OfflineMapManager>> LIVE = new ArrayList<>();
    private static final List<String> QUEUE = new ArrayList<>();
    private static String active;
    /** The manager that started the item loading now; its listener hears the item's progress. */
    private static OfflineMapManager owner;
    private static int generation;

    /** A fresh copy of the built-in catalogue: name, then (for a province) its cities and sizes in bytes. */
    public static List<OfflineMapProvince> defaultCatalogue() {
        List<OfflineMapProvince> provinces = new ArrayList<>();
        provinces.add(province("北京市", "北京市", 61800000L));
        provinces.add(province("天津市", "天津市", 26500000L));
        provinces.add(province("上海市", "上海市", 38700000L));
        provinces.add(province("江苏省", "南京市", 21400000L, "苏州市", 23900000L));
        provinces.add(province("浙江省", "杭州市", 28300000L, "宁波市", 17600000L, "温州市", 15200000L));
        provinces.add(province("重庆市", "重庆市", 33100000L));
        provinces.add(province("香港特别行政区", "香港特别行政区", 6300000L));
        provinces.add(province("澳门特别行政区", "澳门特别行政区", 900000L));
        provinces.add(province("全国概要图", "全国概要图", 5400000L));
        return provinces;
    }

    private static OfflineMapProvince province(String name, Object... cities) {
        OfflineMapProvince province = new OfflineMapProvince();
        province.setProvinceName(name);
        province.setUrl("amap://offline/" + name);
        ArrayList<OfflineMapCity> list = new ArrayList<>();
        long size = 0;
        for (int i = 0; i < cities.length; i += 2) {
            OfflineMapCity city = new OfflineMapCity();
            city.setCity((String) cities[i]);
            city.setSize((Long) cities[i + 1]);
            city.setUrl("amap://offline/" + cities[i]);
            list.add(city);
            size += (Long) cities[i + 1];
        }
        province.setCityList(list);
        province.setSize(size);
        return province;
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OfflineMapDownloadListener listener;
    private final List<OfflineMapProvince> provinces = new ArrayList<>();

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        synchronized (OfflineMapManager.class) {
            for (OfflineMapProvince template : CATALOGUE) {
                provinces.add(copy(template));
            }
            LIVE.add(new WeakReference<>(this));
        }
    }

    private static OfflineMapProvince copy(OfflineMapProvince template) {
        OfflineMapProvince province = new OfflineMapProvince();
        province.setProvinceName(template.getProvinceName());
        province.setUrl(template.getUrl());
        province.setSize(template.getSize());
        apply(province, STORED.get(template.getProvinceName()));
        ArrayList<OfflineMapCity> cities = new ArrayList<>();
        for (OfflineMapCity t : template.getCityList()) {
            OfflineMapCity city = new OfflineMapCity();
            city.setCity(t.getCity());
            city.setUrl(t.getUrl());
            city.setSize(t.getSize());
            int[] stored = STORED.get(t.getCity());
            if (stored != null) {
                city.setState(stored[0]);
                city.setCompleteCode(stored[1]);
            }
            cities.add(city);
        }
        province.setCityList(cities);
        return province;
    }

    private static void apply(OfflineMapProvince province, int[] stored) {
        if (stored != null) {
            province.setState(stored[0]);
            province.setCompleteCode(stored[1]);
        }
    }

    /** Test-facing: the provinces (with their cities) the manager offers; replaces any earlier catalogue and downloads. */
    public static synchronized void setCatalogue(List<OfflineMapProvince> provinces) {
        CATALOGUE.clear();
        CATALOGUE.addAll(provinces);
        STORED.clear();
        QUEUE.clear();
        active = null;
        generation++;
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        synchronized (OfflineMapManager.class) {
            return new ArrayList<>(provinces);
        }
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<>();
        for (OfflineMapProvince province : getOfflineMapProvinceList()) {
            cities.addAll(province.getCityList());
        }
        return cities;
    }

    /** The cities whose data is fully downloaded. */
    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> cities = new ArrayList<>();
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getState() == OfflineMapStatus.SUCCESS) {
                cities.add(city);
            }
        }
        return cities;
    }

    public OfflineMapCity getItemByCityName(String name) {
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getCity().equals(name)) {
                return city;
            }
        }
        return null;
    }

    public OfflineMapProvince getItemByProvinceName(String name) {
        for (OfflineMapProvince province : getOfflineMapProvinceList()) {
            if (province.getProvinceName().equals(name)) {
                return province;
            }
        }
        return null;
    }

    public void downloadByCityName(String name) throws AMapException {
        if (getItemByCityName(name) == null) {
            throw new AMapException(AMapException.ERROR_ILLEGAL_VALUE);
        }
        request(name);
    }

    public void downloadByProvinceName(String name) throws AMapException {
        if (getItemByProvinceName(name) == null) {
            throw new AMapException(AMapException.ERROR_ILLEGAL_VALUE);
        }
        request(name);
    }

    /** Pauses the item loading now; it resumes from its progress when asked to download again. */
    public void pause() {
        String name = active;
        if (name == null) {
            return;
        }
        generation++;
        active = null;
        setState(name, OfflineMapStatus.PAUSE, progressOf(name));
        report(OfflineMapStatus.PAUSE, progressOf(name), name);
    }

    /** Deletes an item's data (or cancels its download); it is then as if never downloaded. */
    public void remove(String name) {
        if (getItemByCityName(name) == null && getItemByProvinceName(name) == null) {
            reportRemove(false, name, "没有该城市");
            return;
        }
        QUEUE.remove(name);
        if (name.equals(active)) {
            generation++;
            active = null;
            }
        setState(name, OfflineMapStatus.CHECKUPDATES, 0);
        reportRemove(true, name, "");
        startNext();
    }

    /**
     * Releases the manager: the item it is loading stops where it is, paused, as do the items waiting behind
     * it; asked for again (through another manager), they go on from there.
     */
    public void destroy() {
        if (owner == this && active != null) {
            QUEUE.add(0, active);
            generation++;
            active = null;
            for (String name : QUEUE) {
                setState(name, OfflineMapStatus.PAUSE, progressOf(name));
            }
            QUEUE.clear();
        }
    }

    private void request(String name) {
        if (name.equals(active) || QUEUE.contains(name)) {
            return;
        }
        if (active != null) {
            QUEUE.add(name);
            setState(name, OfflineMapStatus.WAITING, progressOf(name));
            report(OfflineMapStatus.WAITING, progressOf(name), name);
            return;
        }
        active = name;
        owner = this;
        int from = progressOf(name);
        if (from >= 100 || stateOf(name) == OfflineMapStatus.SUCCESS || stateOf(name) == OfflineMapStatus.CHECKUPDATES) {
            from = 0;
        }
        step(name, from - from % 25, ++generation);
    }

    private void step(final String name, final int progress, final int token) {
        if (token != generation || !name.equals(active)) {
            return;
        }
        int status;
        if (progress < 100) {
            status = OfflineMapStatus.LOADING;
        } else if (progress == 100) {
            status = OfflineMapStatus.UNZIP;
        } else {
            status = OfflineMapStatus.SUCCESS;
        }
        int shown = Math.min(progress, 100);
        setState(name, status, shown);
        report(status, shown, name);
        if (status == OfflineMapStatus.SUCCESS) {
            active = null;
                startNext();
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                step(name, progress + 25, token);
            }
        }, STEP_MS);
    }

    private void startNext() {
        if (active == null && !QUEUE.isEmpty()) {
            request(QUEUE.remove(0));
        }
    }

    private int progressOf(String name) {
        int[] stored = STORED.get(name);
        return stored == null ? 0 : stored[1];
    }

    private int stateOf(String name) {
        int[] stored = STORED.get(name);
        return stored == null ? OfflineMapStatus.CHECKUPDATES : stored[0];
    }

    /**
     * Stores the item's state and shows it in every live manager's records. A province's state goes to
     * its cities too; a city's state goes to a one-city province of the same name.
     */
    private void setState(String name, int state, int progress) {
        synchronized (OfflineMapManager.class) {
            int[] value = {state, progress};
            STORED.put(name, value);
            for (OfflineMapProvince province : CATALOGUE) {
                if (province.getProvinceName().equals(name)) {
                    for (OfflineMapCity city : province.getCityList()) {
                        STORED.put(city.getCity(), value);
                    }
                }
            }
            for (Iterator<WeakReference<OfflineMapManager>> it = LIVE.iterator(); it.hasNext(); ) {
                OfflineMapManager manager = it.next().get();
                if (manager == null) {
                    it.remove();
                    continue;
                }
                for (OfflineMapProvince province : manager.provinces) {
                    if (province.getProvinceName().equals(name)) {
                        apply(province, value);
                        for (OfflineMapCity city : province.getCityList()) {
                            city.setState(state);
                            city.setCompleteCode(progress);
                        }
                    }
                    for (OfflineMapCity city : province.getCityList()) {
                        if (city.getCity().equals(name)) {
                            city.setState(state);
                            city.setCompleteCode(progress);
                        }
                    }
                }
            }
        }
    }

    private void report(int status, int progress, String name) {
        if (listener != null) {
            listener.onDownload(status, progress, name);
        }
    }

    private void reportRemove(final boolean success, final String name, final String describe) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRemove(success, name, describe);
                }
            }
        });
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }
}
