package com.belrolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.belrolin.activity.SplashActivity;
import com.belrolin.database.CommonData;
import com.belrolin.model.requestlist.Data;
import com.belrolin.retrofit.APIError;
import com.belrolin.retrofit.CommonParams;
import com.belrolin.retrofit.CommonResponse;
import com.belrolin.retrofit.ResponseResolver;
import com.belrolin.retrofit.RestClient;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/** The network layer: RestClient's calls reach the backend stand-in and come back as models. */
public class NetworkTest extends AppTest {

    @Test
    public void paramsAddedAfterBuildAreSentAndNullsSkipped() throws Exception {
        signIn("john@example.com");
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", CommonData.getAccessToken())
                .add("skip", 0)
                .add("limit", 10)
                .add("device_token", null);
        CommonParams params = builder.build();
        builder.add("status", new JSONArray().put(3));
        assertFalse(params.getMap().containsKey("device_token"));

        Data data = RestClient.getApiInterface().requestList(params.getMap()).execute().body()
                .toResponseModel(Data.class);
        assertEquals(2, data.getCount());
        assertEquals("102", String.valueOf(data.getRequestObjs().get(0).getJobId()));
        assertEquals(3, data.getRequestObjs().get(1).getStatus());
    }

    @Test
    public void unknownTokenExpiresTheSession() {
        signIn("john@example.com");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<APIError> error = new AtomicReference<>();
        RestClient.getApiInterface().logout(new CommonParams.Builder().add("access_token", "unknown").build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(activity, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                    }

                    @Override
                    public void failure(APIError apiError) {
                        error.set(apiError);
                    }
                });
        waitUntil(() -> error.get() != null);
        assertEquals(101, error.get().getStatusCode());
        assertEquals("Session expired", alert());

        answer(R.id.btnPositive);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertNull(CommonData.getAccessToken());
    }
}
