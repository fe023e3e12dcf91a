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
        int index=0;
        while(index<cVersion.length && index<rVersion.length && cVersion[index].equals(rVersion[index])){
            index++;
        }
        if(index<cVersion.length && index<rVersion.length){
            Integer currentSegment = Integer.valueOf(cVersion[index].replaceFirst("^v", ""));
            Integer remoteSegment = Integer.valueOf(rVersion[index].replaceFirst("^v", ""));
            return currentSegment.compareTo(remoteSegment);
        }
        return cVersion.length - rVersion.length;
    }

}
