package com.oblalor.android.jujiabibei;

import static com.oblalor.android.jujiabibei.J05J09Steps.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.oblalor.android.jujiabibei.datamodel.SLTreeNode;
import com.oblalor.android.jujiabibei.fragment.SLPublishBaojieFragment;
import com.oblalor.android.jujiabibei.model.SLEmployee;
import com.oblalor.android.jujiabibei.widget.SLActionBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** J5 Find providers: the list and the cleaning list of a sub-category, their filters, paging and empty state. */
@RunWith(RobolectricTestRunner.class)
public class J05ProvidersTest {

    /** Taps the area filter, the district, then the street or radius (if any); returns the second column's rows. */
    static List<String> area(Activity list, int button, String district, String street) throws Exception {
        list.findViewById(button).performClick();
        Object dialog = field(fragment(list), "mAreaDialog");
        ListView second = (ListView) field(dialog, "mListView2");
        pick((ListView) field(dialog, "mListView1"), texts((ListView) field(dialog, "mListView1")).indexOf(district));
        List<String> seconds = texts(second);
        if (street != null) {
            pick(second, seconds.indexOf(street));
        }
        awaitList(list);
        return seconds;
    }

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((SLTreeNode) list.getAdapter().getItem(i)).getText());
        }
        return texts;
    }

    /** Switches a list screen to the shops. */
    static void shops(Activity list) throws Exception {
        list.findViewById(R.id.btn_employee_type).performClick();
        pick((ListView) field(field(fragment(list), "mTypeDialog"), "mListView1"), 0);
        awaitList(list);
    }

    @Test
    public void listPagesToItsTotalFiltersByAreaAndKindAndShowsTheEmptyState() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        // Not filtered yet: the providers near the located position, nearest first.
        assertEquals(asList("王秀兰", "郑桂香", "张丽"), names(list));
        assertEquals("附近", text(list.getWindow().getDecorView(), R.id.txt_area));

        // 3 of 3 are in: neither the end of the list nor a pull up there asks for a second page.
        scroll((ListView) list.findViewById(android.R.id.list), 2000);
        drag(list.findViewById(R.id.pull_list), 300, 20);
        AppDriver.run(1500);
        assertEquals(false, field(fragment(list), "isLoading"));
        assertEquals(0, field(fragment(list), "mCurr"));

        // The district picked in the first column fills the second with its streets.
        assertEquals(asList("全部", "中关村", "五道口"), area(list, R.id.btn_area, "海淀区", "全部"));
        assertEquals(asList("张丽"), names(list));
        assertEquals("海淀区", text(list.getWindow().getDecorView(), R.id.txt_area));

        area(list, R.id.btn_area, "朝阳区", "望京");
        assertEquals(asList(), names(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.nodata_container).getVisibility());
        assertNotNull(AppDriver.findText(list, "暂时没有服务人员"));

        area(list, R.id.btn_area, "全部", null);
        shops(list);
        assertEquals("店铺", text(list.getWindow().getDecorView(), R.id.txt_type));
        assertEquals(asList("洁美家政"), names(list));
        // The shop row shows no skills of a person row shown there before.
        assertNotNull(AppDriver.findText(list, "北京市东城区王府井大街88号"));
        assertNull(AppDriver.findText(list, "细心 准时 会做饭"));
    }

    @Test
    public void filtersSendStreetDistrictAndNearbyRadius() throws Exception {
        Activity list = openSub(home(), "家政服务", "保姆");
        awaitList(list);
        area(list, R.id.btn_area, "东城区", "王府井");
        assertEquals(asList("王秀兰"), names(list));
        assertEquals("王府井", text(list.getWindow().getDecorView(), R.id.txt_area));
        area(list, R.id.btn_area, "东城区", "全部");
        assertEquals(asList("王秀兰", "郑桂香"), names(list));

        // Nearby: the second column holds radii; each sends the located position with its radius.
        assertEquals(asList("全部", "500米内", "1000米内", "2000米内", "5000米内"), area(list, R.id.btn_area, "附近", "500米内"));
        assertEquals(asList("王秀兰"), names(list));
        area(list, R.id.btn_area, "附近", "5000米内");
        assertEquals(asList("王秀兰", "郑桂香"), names(list));
        area(list, R.id.btn_area, "附近", "全部");
        assertEquals(asList("王秀兰", "郑桂香", "张丽"), names(list));
    }

    @Test
    public void cleaningListFiltersOpensDetailAndBooksTheProvider() throws Exception {
        Activity list = openSub(home(), "家政服务", "保洁");
        awaitList(list);
        // Only vip providers, with the price prompt of the category.
        assertEquals(asList("王秀兰", "李红梅"), names(list));
        assertNotNull(AppDriver.findText(list, "保洁参考价 35元/小时起"));

        area(list, R.id.lay_center_text_container, "朝阳区", "全部");
        assertEquals(asList("李红梅"), names(list));
        assertEquals("-朝阳区", ((SLActionBar) field(fragment(list), "mSlActionBar")).getTxtSubTitle().getText().toString());

        row(list, "李红梅").performClick();
        Intent detail = startedIntent(HOST);
        assertNotNull("detail", detail);
        assertEquals("13800001002", ((SLEmployee) detail.getSerializableExtra("employee")).phonenumber);

        // The row's button books this provider.
        row(list, "李红梅").findViewById(R.id.btn_order).performClick();
        Intent book = startedIntent(HOST);
        assertEquals(SLPublishBaojieFragment.class.getName(), book.getStringExtra("fragment_class"));
        assertEquals("p1002", ((SLEmployee) book.getSerializableExtra("employee")).puid);
    }

    /** Scrolls the list until its last row (the footer) shows. */
    static void toEnd(ListView list) throws Exception {
        for (int k = 0; k < 30 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            scroll(list, 2000);
        }
    }

    @Test
    public void scrollingToTheEndAddsTheNextPageOnceInBothLists() throws Exception {
        // The seed plus 25 vip providers (copies of 周玉芬) of 月嫂 and 保洁: 27 in each list, two pages of 20.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
                StandardCharsets.UTF_8));
        JSONArray providers = seed.getJSONArray("providers");
        JSONObject model = providers.getJSONObject(7);
        List<String> added = new ArrayList<String>();
        for (int k = 10; k < 35; k++) {
            JSONObject p = new JSONObject(model.toString()).put("id", "30" + k).put("puid", "p30" + k)
                    .put("userId", "u30" + k).put("name", "阿姨" + k).put("phone", "139000030" + k)
                    .put("categoryIds", new JSONArray(asList("2", "4")));
            providers.put(p);
            added.add("阿姨" + k);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("sl.server.seed", file.getPath());
        try {
            Activity home = home();
            for (String sub : asList("月嫂", "保洁")) {
                Activity list = openSub(home, "家政服务", sub);
                awaitList(list);
                assertEquals(sub, 20, names(list).size());
                ListView view = (ListView) list.findViewById(android.R.id.list);
                toEnd(view);
                awaitList(list);
                toEnd(view);
                List<String> names = names(list);
                assertEquals(sub + names, 27, names.size());
                assertEquals(sub, 27, new HashSet<String>(names).size());
                assertEquals(sub, true, names.containsAll(added));
                assertNotNull(sub, AppDriver.findText(list, "无更多内容"));
            }
        } finally {
            System.clearProperty("sl.server.seed");
        }
    }
}
