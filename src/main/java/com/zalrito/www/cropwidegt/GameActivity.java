/*
 * Screen listing a fixed set of downloadable games: onCreate sets the action bar title and up
 * arrow, fills gameList through initData, then hands that list to a GameAdapter that renders each
 * row and starts downloads. The list is filled before the adapter is created and attached, since
 * nothing notifies the adapter of later additions. The up arrow finishes the activity.
 */
package com.zalrito.www.cropwidegt;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;

public class GameActivity extends AppCompatActivity {

    public ListView listView;  //游戏广告列表
    /**
     * Filled once by initData; the adapter is built around this same list instance.
     */
    private ArrayList<Game> gameList = new ArrayList<Game>(); //添加适配列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        // The up arrow enabled below reaches onOptionsItemSelected as android.R.id.home.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("游戏中心");
        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.listView);
        // Must run before the adapter is created so that all seven entries are present when the
        // ListView first draws.
        initData();
        GameAdapter adapter = new GameAdapter(this, R.layout.game_item,
                gameList);
        listView.setAdapter(adapter);
    }

    /**
     * Builds seven Game entries, each from icon URL, title, description and APK download URL in
     * that constructor order.
     */
    private void initData() {
        Game game1 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507361599.jpg",
                "宠物小精灵",
                "一款全新的宠物收集养成类游戏",
                "http://down.52jimu.com/packages/1000018/chongwuxiaojingling_10066_181640611_201710192042.apk");
        Game game2 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507375156.jpg",
                "永恒奇迹",
                "无尽畅爽跨服群P的ARPG魔幻暴力动作手游",
                "http://down.52jimu.com/packages/1000018/yonghengqiji_10067_181640611_201710161527.apk");
        Game game3 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507391191.jpg",
                "去吧！比卡超",
                "《去吧！比卡超》是基于动画原作精心制作完美重现小智与皮卡丘成为神奇宝贝大师的旅程。",
                "http://down.52jimu.com/packages/1000018/qubabikachao_10074_181640611_201710192052.apk");
        Game game4 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507374189.jpg",
                "神奇宝贝绿宝石",
                "让每个玩家既能感受到酣畅淋漓的战斗",
                "http://down.52jimu.com/packages/1000018/shenqibaobeilvbaoshi_10075_181640611_201710192052.apk");
        Game game5 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507374317.jpg",
                "王下七武海",
                "草帽团寻宝大冒险，为梦想启航！",
                "http://down.52jimu.com/packages/1000018/wangxiaqiwuhai_10076_181640611_201710192052.apk");
        Game game6 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710071507374434.jpg",
                "我叫MT：新奇幻之旅",
                "MT正版授权，部落争霸一触即发",
                "http://down.52jimu.com/packages/1000018/wojiaoMT：xinqihuanzhilv_10115_181640611_201710240151.apk");
        Game game7 = new Game(
                "http://www.52jimu.com/attachment/syapp/logo/201710011506865892.jpg",
                "六界飞仙",
                "百变时装系统，战场激爽竞技，由你书写身世迷离的少年仙尊称霸之路！",
                "http://down.52jimu.com/packages/1000018/liujiefeixian_10094_181640611_201710240129.apk");
        // Insertion order is the row order shown, so game1 is position 0 and game7 is position 6.
        gameList.add(game1);
        gameList.add(game2);
        gameList.add(game3);
        gameList.add(game4);
        gameList.add(game5);
        gameList.add(game6);
        gameList.add(game7);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled;
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the activity below it; any other item
            // goes to the superclass, whose result is passed back.
            case android.R.id.home:
                finish();
                isHandled = true;
                break;
            default:
                isHandled = super.onOptionsItemSelected(item);
                break;

        }
        return isHandled;
    }
}
