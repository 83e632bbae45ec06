/*
 * Binds Game entries to rows of the game list: each row shows title, description and an icon
 * loaded through Fresco's SimpleDraweeView. Its download button starts DownloadService with the
 * game's download URL and title as extras, then shows a short toast naming the game.
 */
package com.zalrito.www.cropwidegt;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GameAdapter extends ArrayAdapter<Game>
{
    /**
     * Row layout inflated for every position; it is the id passed to the constructor as
     * textViewResourceId.
     */
    private int resourceId;
    private NotificationManager nm;
    /**
     * The same list given to ArrayAdapter; getView reads it by position alongside getItem.
     */
    private List<Game> gameList;


    public GameAdapter(Context context, int textViewResourceId, List<Game> tGameList)
    {
        super(context, textViewResourceId, tGameList);
        this.resourceId = textViewResourceId;
        this.gameList = tGameList;
        nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final Game game = getItem(position);
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView gameTitle = (TextView) view.findViewById(R.id.game_title);
        gameTitle.setText(game.getTitle());
        TextView gameDescription = (TextView) view.findViewById(R.id.game_description);
        gameDescription.setText(game.getDescription());
        SimpleDraweeView iconView = (SimpleDraweeView)view.findViewById(R.id.game_icon);
        Game game1 = gameList.get(position);
        if(game1 != null) {
            // An empty icon URL leaves the drawee view with no image request, so it shows whatever
            // the row layout sets by default.
            if (!game1.getIconUrl().isEmpty()) {
                iconView.setImageURI(game1.getIconUrl());
            }
        }

        Button downloadButton = (Button) view.findViewById(R.id.game_download);
        downloadButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The listener captures this row's final game, so each button downloads its own
                // entry; URL and title travel as the string extras "url" and "title".
                Intent startIntent = new Intent(getContext(), DownloadService.class);
                startIntent.putExtra("url",game.getDownloadUrl());
                startIntent.putExtra("title",game.getTitle());
                getContext().startService(startIntent);
                Toast.makeText(getContext(), "开始下载：" + game.getTitle(), Toast.LENGTH_SHORT)
                        .show();
            }
        });
        return view;
    }


}
