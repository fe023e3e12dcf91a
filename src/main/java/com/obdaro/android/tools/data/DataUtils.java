package com.obdaro.android.tools.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class DataUtils {

    public static Gson gson(){
        return SingletonHolder.GSON;
    }

    private static class SingletonHolder {
        private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
        public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    /**
     * Versions are compared dot-segment by dot-segment. With "v4.34.1", segment 0 vs 1 gives a
     * negative result. With "v4.34.0", the shared prefix gives the length difference, 4 - 3 = 1.
     * Segments that differ must parse as integers once a leading "v" is dropped, or valueOf throws.
     */
    public static int compareToCurrentAppVersion(String remoteVersion){
        String current = "v4.34.0.2";
        String[] cVersion = current.split("\\.");
        String[] rVersion = remoteVersion.split("\\.");
        int ii=0;
        while(ii<cVersion.length && ii<rVersion.length && cVersion[ii].equals(rVersion[ii])){
            ii++;
        }
        if(ii<cVersion.length && ii<rVersion.length){
            Integer cDiff = Integer.valueOf(cVersion[ii].replaceFirst("^v", ""));
            Integer rDiff = Integer.valueOf(rVersion[ii].replaceFirst("^v", ""));
            return Integer.valueOf(cDiff.compareTo(rDiff));
        }
        return cVersion.length - rVersion.length;
    }

}
