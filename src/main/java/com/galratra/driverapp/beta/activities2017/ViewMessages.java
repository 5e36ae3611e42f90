package com.galratra.driverapp.beta.activities2017;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galratra.driverapp.beta.R;
import com.galratra.driverapp.beta.STATUSMANAGER;
import com.galratra.driverapp.beta.activities.AnyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the driver messages in every box, each row with the message's whole text. While a message
 * is unconfirmed or unread, a tap opens DriverMessage (which shows that one) from the menu, so it
 * takes no lock and speaks nothing; otherwise a read message is read here, in its row.
 */
public class ViewMessages extends AnyActivity
{
    @Override
    public void onCreate(Bundle _savedState)
    {
        super.onCreate(_savedState);
        setContentView(R.layout.activity_view_messages);
        setBackground();

        List<String> texts = new ArrayList<String>();
        for(STATUSMANAGER.DriverMessage m : STATUSMANAGER.getDriverMessages(this, STATUSMANAGER.DriverMessage.BOX.ALL))
            texts.add(m.getMessage());

        ListView list = (ListView)findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id)
            {
                if(STATUSMANAGER.getFirstUnconfirmedDriverMessage(ViewMessages.this) == null
                        && STATUSMANAGER.getUnreadDriverMessages(ViewMessages.this).isEmpty())
                    return;
                Intent i = new Intent(ViewMessages.this, DriverMessage.class);
                i.putExtra(DriverMessage._FROMMENU, true);
                startActivity(i);
            }
        });
    }
}
