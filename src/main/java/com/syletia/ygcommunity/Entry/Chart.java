package com.syletia.ygcommunity.Entry;

import java.util.List;

public class Chart {
    public String id, hzxm, time, title, zdykhyy, faceurl, score, type;
    public List<String> imgurl;
}
