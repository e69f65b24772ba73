package com.alnoro.jallator.main;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    static {
        new SparseIntArray(0);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<>(6);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.chad.library.DataBinderMapperImpl());
        result.add(new com.alnoro.wrenda.commonlibrary.DataBinderMapperImpl());
        result.add(new com.zalrolix.calendar.DataBinderMapperImpl());
        result.add(new com.zalrolix.fplib.DataBinderMapperImpl());
        result.add(new com.zalrolix.mydeaslib.DataBinderMapperImpl());
        return result;
    }
}
