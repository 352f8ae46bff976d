package com.alvonor.talkabout.gen;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * 将json字符串转换成自定义的类型
 *  json字符串转对象:  使用 fromJson(String json, Class<T> classOfT)
 *  对象转json字符串: 同样是用 toJson(Object src)
 */
public class ListMidsConverter implements PropertyConverter<List<ListMidsConverter.Mids>, String> {

    /**
     * Empty text (an empty list) gives an empty list; a NULL column never reaches here.
     */
    @Override
    public List<Mids> convertToEntityProperty(String databaseValue) {
        if (TextUtils.isEmpty(databaseValue)) {
            return new ArrayList<>();
        }
        // Relies on every item carrying exactly one comma inside its JSON, so parts are taken in
        // pairs, e.g. {"mid":5,"status":1},... splits into two parts per item. The trailing comma
        // written by convertToDatabaseValue produces no extra part.
        List<String> str=Arrays.asList(databaseValue.split(","));
        List<Mids> mids = new ArrayList<>();
        // each serialized Mids contains one comma, so it spans two split parts
        for (int i = 0; i <str.size() ; i++) {
            // i is stepped twice per loop, once here and once in the for header.
            String s= str.get(i++)+","+str.get(i);
          mids.add(new Gson().fromJson(s, ListMidsConverter.Mids.class));
        }
        return mids;
    }

    @Override
    public String convertToDatabaseValue(List<Mids> entityProperty) {
        // An empty list is stored as empty text: binding null would throw.
        if (null == entityProperty || entityProperty.size()<1) {
            return "";
        }
        StringBuilder  sb=new StringBuilder();
        for (Mids item:entityProperty) {
            sb.append(new Gson().toJson(item));
            // Each item is followed by a comma, including the last.
            sb.append(",");
        }

        return  sb.toString();
    }

    public static class Mids {
        private Long mid;
        private int status;

        public Mids(Long mid,int status) {
            this.mid= mid;
            this.status=status;
        }

        public Long getMid() {
            return mid;
        }

        public void setMid(Long mid) {
            this.mid = mid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

    }
}
