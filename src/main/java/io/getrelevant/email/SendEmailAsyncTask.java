/*
 * Sends the text given to the constructor as a "Log Entries" email on a background thread through
 * GMailSender. A failed send is written to the app's persistent log instead of being thrown.
 */
package io.getrelevant.email;

import android.os.AsyncTask;

import io.getrelevant.service.db.RelevantDB;

public  class SendEmailAsyncTask extends AsyncTask<Void, Void, Boolean> {

    GMailSender gmailSender = new GMailSender("sender@mail.example", "EMAIL_PASSWORD_PLACEHOLDER");
    String _body = "";

    public SendEmailAsyncTask(String body) {
        _body = body;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            gmailSender.sendMail("Log Entries", _body,
                    "sender@mail.example", "recipient@mail.example");

        } catch (Exception e) {
            // Failures stay inside the task, so callers see no exception.
            RelevantDB.getInstance().InsertPersistentLogEntry("Exception while sending email: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
}
