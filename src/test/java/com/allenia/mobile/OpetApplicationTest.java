package com.allenia.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.allenia.mobile.api.ApiHelper;
import com.allenia.mobile.model.VUser;
import com.garrevo.common.api.VApiHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class OpetApplicationTest extends FleetAppTest {

    /**
     * Checks what application start-up leaves behind: the user model bound to this application,
     * the app's own API helper, and one image purge job waiting to run.
     */
    @Test
    public void startSetsUpModelApiAndPurgeSchedule() throws Exception {
        OpetApplication app = (OpetApplication) RuntimeEnvironment.getApplication();

        assertSame(app, VUser.getInstance().getContext());
        assertTrue(VApiHelper.getInstance() instanceof ApiHelper);

        // The purge job is unique work under this name, so exactly one entry means start-up
        // enqueued it once and it has not run yet.
        List<WorkInfo> work = WorkManager.getInstance(app)
                .getWorkInfosForUniqueWork(OpetApplication.PURGE_IMAGES_WORK).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }
}
