/*
 * Loads the user's messages page by page and turns each page into sectioned rows for a list
 * adapter, with a header above the new messages and another above the older ones. It also sends
 * single requests to mark a message or notice read, follow a user, accept or refuse an invite, and
 * fetch system messages. Each request pairs a HttpSubscriber with one listener that reports back
 * to the view given to the constructor. The list and read-mark subscribers are kept in fields so
 * that a repeat call can cancel the one still pending. The other requests are never cancelled.
 */
package com.nornelin.icokit.presenter;

import com.nornelin.icokit.interfaces.IMsgView;
import com.nornelin.icokit.model.bean.MMessage;
import com.nornelin.icokit.model.bean.MsgSection;
import com.nornelin.icokit.network.ICOKitHttpMethod;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.selbeno.loopinkit.Loopin;
import com.selbeno.loopinkit.model.HttpResult;
import com.selbeno.loopinkit.model.HttpSubscriber;
import com.selbeno.loopinkit.network.ApiException;
import com.selbeno.loopinkit.utils.ResourceUtils;
import com.selbeno.loopinkit.view.interfaces.SubscriberOnNextListener;

import java.util.ArrayList;
import java.util.List;

public class MsgPresenter extends MvpBasePresenter<IMsgView> {
    /**
     * Every callback checks this view for null before using it. It is set only in the constructor
     * and is separate from any view attached through the base class.
     */
    IMsgView mIMsgView;
    HttpSubscriber httpSubscriber = null;
    /**
     * Kept apart from httpSubscriber so that marking a message read does not cancel a page load
     * that is still running.
     */
    HttpSubscriber readSubscriber = null;
    /**
     * This is read by msgReadOnNext when the response arrives, so it holds whichever message the
     * latest msgRead call passed in.
     */
    MMessage mMessage;
    /**
     * This is read inside getMsgListOnNext.onNext, not when the request is sent, so it must be set
     * before each request is issued.
     */
    private int mPage;
    /**
     * This stays true across later pages so that the "before" header appears once per list.
     * Loading page 1 resets it.
     */
    private boolean beforeHeaderAppended = false;

    public MsgPresenter(IMsgView iMsgView) {
        mIMsgView = iMsgView;
    }

    private SubscriberOnNextListener getMsgListOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIMsgView != null)
                mIMsgView.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                // Messages are split by is_new(), and each group keeps the order the server sent.
                List<MMessage> listFromServer = (List<MMessage>) httpResult.getData();
                List<MsgSection> listToAdapter = new ArrayList<>();
                List<MsgSection> listRecent = new ArrayList<>();
                List<MsgSection> listBefore = new ArrayList<>();
                for (MMessage message : listFromServer) {
                    if (message.is_new()) {
                        listRecent.add(new MsgSection(message));
                    } else {
                        listBefore.add(new MsgSection(message));
                    }
                }

               // The "recent" header is added only on page 1. New messages on later pages join the
               // list without a header.
               if (listRecent.size() > 0) {
                   if (mPage == 1) {
                       listRecent.add(0, new MsgSection(true, Loopin.getContext().getString(ResourceUtils.getStringId(Loopin.getContext(), "loopin_recent"))));
                   }
                   listToAdapter.addAll(listRecent);
               }

               if (listBefore.size() > 0) {
                   // The "before" header goes above the first page that has any old messages, not
                   // always page 1. If page 1 holds only new messages and page 2 has old ones, the
                   // header opens page 2's rows.
                   if (!beforeHeaderAppended) {
                       listBefore.add(0, new MsgSection(true, Loopin.getContext().getString(ResourceUtils.getStringId(Loopin.getContext(), "loopin_before"))));
                       beforeHeaderAppended = true;
                   }
                   listToAdapter.addAll(listBefore);
               }
                // Example: page 1 with 2 new and 3 old messages gives [recent header, n1, n2,
                // before header, o1, o2, o3], which is 7 rows. Page 2 with 1 new and 2 old then
                // gives [n, o, o]. An empty page still calls back with an empty list.
                mIMsgView.onMsgListSuccess(listToAdapter);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    public void getMsgList(int page) {
        // Storing the page here lets onNext decide on the headers. Starting a fresh page 1 clears
        // the flag, so the "before" header is added again.
        mPage = page;
        if (page == 1) {
            beforeHeaderAppended = false;
        }
        // This cancels any earlier list request; a read mark has its own subscriber and runs
        // beside it.
        if (httpSubscriber != null) {
            httpSubscriber.unsubscribe();
        }
        httpSubscriber = new HttpSubscriber<HttpResult>(getMsgListOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().getMsgList(httpSubscriber, mIMsgView.getMsgListParams());
    }


    private SubscriberOnNextListener msgReadOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                // The message is marked read only when the data is true. A false result reports
                // nothing to the view.
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mMessage.setRead(true);
                    mIMsgView.onMsgReadSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    /**
     * The message is saved so the success callback can mark it read. Only one read request is
     * tracked at a time; it leaves a list request running.
     */
    public void msgRead(MMessage message) {
        mMessage = message;
        if (readSubscriber != null) {
            readSubscriber.unsubscribe();
        }
        readSubscriber = new HttpSubscriber<HttpResult>(msgReadOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().messageRead(readSubscriber, mIMsgView.getMsgReadParams());
    }

    private SubscriberOnNextListener operationOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIMsgView.onFollowSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    public void followUser() {
        // This subscriber lives only in a local variable, so repeated calls run side by side and
        // none of them can be cancelled here.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(operationOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().followUser(httpSubscriber, mIMsgView.getFollowParams());
    }

    private SubscriberOnNextListener inviteOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    mIMsgView.onInviteSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    public void agreeInvite() {
        // Accepting and refusing share inviteOnNext, so the view gets the same onInviteSuccess for
        // both and must track which one it sent.
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(inviteOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().agreeInvite(httpSubscriber, mIMsgView.getInviteParams());
    }

    public void refuseInvite() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(inviteOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().refuseInvite(httpSubscriber, mIMsgView.getInviteParams());
    }

    private SubscriberOnNextListener systemMsgOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
            if (mIMsgView != null)
                mIMsgView.onRequestStart();
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                // The list is passed through without sectioning, and it is requested with the same
                // parameters as the paged message list.
                List<MMessage> listFromServer = (List<MMessage>) httpResult.getData();
                mIMsgView.onSystemMsgSuccess(listFromServer);
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    public void systemMsgs() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(systemMsgOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().systemMsgs(httpSubscriber, mIMsgView.getMsgListParams());
    }

    private SubscriberOnNextListener noticeReadOnNext = new SubscriberOnNextListener<HttpResult>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(HttpResult httpResult) {
            if (mIMsgView != null) {
                Boolean isSuccess = (Boolean) httpResult.getData();
                if (isSuccess) {
                    // Unlike msgReadOnNext, this changes no stored message and only tells the
                    // view.
                    mIMsgView.onMsgReadSuccess();
                }
            }
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onApiError(ApiException e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }

        @Override
        public void onOtherError(Throwable e) {
            if (mIMsgView != null)
                mIMsgView.onRequestError(e);
        }
    };

    public void noticeRead() {
        HttpSubscriber<HttpResult> httpSubscriber = new HttpSubscriber<HttpResult>(noticeReadOnNext);
        if (mIMsgView != null)
            ICOKitHttpMethod.getInstance().noticeRead(httpSubscriber, mIMsgView.getNoticeReadParams());
    }

}
