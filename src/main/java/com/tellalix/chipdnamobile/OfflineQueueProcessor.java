/*
 * Runs a background cycle that drains the persisted offline request queue and reschedules itself
 * with a delay that backs off after communication failures. Each run loads the Pending entries,
 * orders them with recovery voids first, device events last and everything else in between, and
 * sends them one at a time. Each result either deletes the entry, marks it Failed, records its
 * errors, or updates the matching transaction register entry. A per-user-reference lock serialises
 * work on the same reference with any other holder of that lock. A run stops early when a request
 * cannot reach the server, and the failure count then lengthens the next delay.
 */
package com.tellalix.chipdnamobile;

import com.tellalix.RequestType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

class OfflineQueueProcessor {
    /**
     * The monitor is static and so shared by every instance, while lockedUserRef below belongs to
     * each instance.
     */
    private static Object lock = new Object();
    private Random random = new Random();
    /**
     * Holds at most one reference at a time; null means no reference is held.
     */
    private String lockedUserRef = null;

    /**
     * A java.util.Timer runs its tasks one after another on a single non-daemon thread, so runs of
     * one instance never overlap, and that thread lives until stop() cancels it.
     */
    private Timer timer = new Timer();
    /**
     * Checked at the start of a run, before each entry and before rescheduling, so stop() takes
     * effect between entries rather than mid-request.
     */
    private boolean stopped = false;

    /**
     * Counts runs ending on a server communication error; any Approved, PartialApproval, Declined
     * or VoiceReferralRequired reply resets it to zero.
     */
    private int failureCount = 0;

    private long baseDelayMs;
    private long maxDelayMs;
    private long jitterMs;
    private long nextDelayMs;

    /**
     * Arguments are in seconds. The updateNextDelay call also schedules the first run, so creating
     * the processor starts the cycle.
     */
    OfflineQueueProcessor(int baseDelaySec, int maxDelaySec, int jitterSec) {
        baseDelayMs = baseDelaySec * 1000;
        nextDelayMs = baseDelayMs;
        maxDelayMs = maxDelaySec * 1000;
        jitterMs = jitterSec * 1000; //seconds->ms

        updateNextDelay();
    }

    /**
     * Cancelling discards tasks that have not started yet; a run already in progress sees the flag
     * and stops after its current entry.
     */
    void stop() {
        timer.cancel();
        stopped = true;
    }

    /**
     * One-shot schedule: each run ends by calling updateNextDelay, which calls back here, so the
     * runs form a chain rather than a fixed-rate timer.
     */
    private void scheduleNext() {
        Timber.i("Schedule processing queue: " + nextDelayMs);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    processQueue();
                } catch (Exception ex) {
                    Timber.wtf(ex);
                    throw ex;
                }
            }
        }, nextDelayMs);
    }

    private void processQueue() {

        // Returns before the try block, so a stopped processor does not reschedule.
        if (stopped) {
            return;
        }

        Timber.i("Offline processing started");

        try {
            OfflineQueueStore store = OfflineQueueStore.getInstance();

            List<OfflineQueueEntry> entries;
            try {
                // Only Pending entries are fetched; entries marked Failed are never retried by
                // this class.
                entries = store.getEntriesByState(OfflineQueueEntry.OfflineRequestState.Pending);
            } catch (ChipDnaMobileException ex) {
                Timber.w(ex, "Failed to retrieve offline queue");
                scheduleNext();
                return;
            }

            if (entries.size() > 0) {
                List<OfflineQueueEntry> offlineVoids = new ArrayList<OfflineQueueEntry>();
                List<OfflineQueueEntry> offlineNormal = new ArrayList<OfflineQueueEntry>();
                List<OfflineQueueEntry> deviceEvents = new ArrayList<OfflineQueueEntry>();

                // Splits entries by type so each group can be sorted by the entries' natural
                // ordering without mixing types.
                for (OfflineQueueEntry entry : entries)
                {
                    if (entry.getType() == OfflineRequest.OfflineRequestType.RecoveryVoid)
                        offlineVoids.add(entry);
                    else if (entry.getType() == OfflineRequest.OfflineRequestType.DeviceEvent)
                        deviceEvents.add(entry);
                    else
                        offlineNormal.add(entry);
                }

                Timber.i("Processing requests: k=%d:t=%d:d=%d", offlineVoids.size(), offlineNormal.size(), deviceEvents.size());

                Collections.sort(offlineVoids);
                Collections.sort(offlineNormal);
                Collections.sort(deviceEvents);

                // Concatenating in this order keeps recovery voids ahead of normal requests and
                // device events behind them.
                List<OfflineQueueEntry> sortedEntries = new ArrayList<OfflineQueueEntry>();
                sortedEntries.addAll(offlineVoids);
                sortedEntries.addAll(offlineNormal);
                sortedEntries.addAll(deviceEvents);

                try {
                    processRequests(sortedEntries);
                } catch (ChipDnaMobileException ex) {

                    // A store error escaping processRequests is only logged; the entries not yet
                    // reached stay Pending for a later run.
                    Timber.w(ex);
                }
            } else {
                Timber.i("No requests pending");
            }

            Timber.i("Processing complete");

        } finally {
            // The finally block runs even when processing throws, so the cycle keeps going unless
            // stop() was called.
            if(!stopped) {
                updateNextDelay();
            }
        }
    }

    /**
     * Consumes the list from the front. The loop ends when the list is empty, when stop() is
     * called, or after the first entry whose reply is Empty. A ChipDnaMobileException on one entry
     * is logged and the next entry is tried.
     */
    private void processRequests(List<OfflineQueueEntry> entries) throws ChipDnaMobileException {
        OfflineQueueStore store = OfflineQueueStore.getInstance();

        boolean success = true;

        RequestProcessor requestProcessor = new RequestProcessor();

        while (!stopped && success && entries.size() > 0)
        {
            boolean saved = true;
            // Removing the head mutates the caller's list, so entries left when the loop exits are
            // not retried until the store is read again.
            final OfflineQueueEntry entry = entries.remove(0);

            String userRef = entry.getUserRef();

            try
            {
                try {
                    Timber.i("Pre-Acquire lock for [" + userRef + "]");
                    // Blocks while the same reference is held elsewhere; the finally block further
                    // down releases it on every path, including each continue.
                    acquireLock(userRef);
                    Timber.i("Post-Acquire lock for [" + userRef + "]");

                    if(entry.getType() != OfflineRequest.OfflineRequestType.DeviceEvent && entry.getType() != OfflineRequest.OfflineRequestType.RecoveryVoid) {
                        TransactionRegisterEntry register = store.findTransactionEntry(entry.getUserRef());
                        // A register entry without an offline request means the request was
                        // withdrawn while this thread waited for the lock, so the entry is skipped
                        // and left in the store.
                        if (register != null && register.getOfflineRequest() == null) {
                            Timber.i("Offline request removed while waiting [user ref = %s]", entry.getUserRef());
                            continue;
                        }
                    }

                    // Entries without a request id have no payload to send and go to the else
                    // branch further down.
                    if(entry.getRequestId() != null && entry.getRequestId().length() > 0) {

                        if (OfflineUtils.isExpired(entry))
                        {
                            try {
                                Timber.i("Request expired: %s - %s", entry.getUserRef(), entry.getCreatedDate());
                                // Transactional entries are kept as Failed with
                                // OfflineRequestTooOld appended to any existing errors; recovery
                                // voids and device events are simply deleted. Store errors here
                                // are only logged.
                                if(entry.getType() != OfflineRequest.OfflineRequestType.RecoveryVoid && entry.getType() != OfflineRequest.OfflineRequestType.DeviceEvent) {
                                    List<String> errs = entry.getErrors();
                                    if (errs == null)
                                        errs = new ArrayList<String>();
                                    errs.add(TransactionErrorCode.OfflineRequestTooOld.getErrorString());
                                    entry.setErrors(errs);
                                    entry.setState(OfflineQueueEntry.OfflineRequestState.Failed);

                                    store.updateEntry(entry);
                                }
                                else {
                                    try {
                                        store.deleteEntry(entry);
                                    }
                                    catch (Exception ex)
                                    {
                                        Timber.w(ex, String.format("Error while deleting 'Expired' item [type = %s]", entry.getType()), ex);
                                    }
                                }
                            }
                            catch(Exception ex)
                            {
                                Timber.w(ex, String.format("Error while marking request as 'Expired' [user ref = %s] [type = %s]", entry.getUserRef(), entry.getType()), ex);
                            }
                            continue;
                        }
                        else if (!OfflineUtils.isDueForRetry(entry)) {

                            // Not yet due for retry: left Pending and unchanged for a later run.
                            Timber.i("Request tried recently: %s - %s", entry.getUserRef(), entry.getLastTried());
                            saved = true;
                            continue;
                        } else {

                            RequestResponse response;

                            if (entry.getType() == OfflineRequest.OfflineRequestType.DeviceEvent)
                                response = requestProcessor.processDeviceEvent(entry);
                            else
                                response = requestProcessor.process(entry);

                            // Only approved requests go on to update the transaction register
                            switch (response.getStatus())
                            {
                                // Approved replies break out of the switch and go on to the
                                // register update below; all other cases continue to the next
                                // entry.
                                case Approved:
                                case PartialApproval:
                                    Timber.i("Request approved: %s", entry.getUserRef());
                                    failureCount = 0;
                                    try
                                    {
                                        store.deleteEntry(entry);
                                    }
                                    catch (ChipDnaMobileException ex1)
                                    {
                                        Timber.w(ex1, String.format("Error removing processed offline request [user ref = %s] [type = %s]", entry.getUserRef(), entry.getType()), ex1);
                                        // A failed delete leaves the entry Pending, so the !saved
                                        // block below marks it Failed instead, and it will not be
                                        // sent again.
                                        saved = false;
                                    }
                                    break;
                                case Declined:
                                case VoiceReferralRequired:
                                    Timber.i("Request declined: %s", entry.getUserRef());
                                    failureCount = 0;
                                    // && binds tighter than ||, so this reads: (Conf and
                                    // confirmable) or ((RecoveryVoid or Void) and voidable); such
                                    // declines need no retry and are deleted.
                                    if (entry.getType() == OfflineRequest.OfflineRequestType.Conf && OfflineUtils.isConfirmable(response) ||
                                            (entry.getType() == OfflineRequest.OfflineRequestType.RecoveryVoid ||
                                                    entry.getType() == OfflineRequest.OfflineRequestType.Void) && OfflineUtils.isVoidable(response)) {
                                        store.deleteEntry(entry);
                                    } else {
                                        // Replaces the previous error list rather than appending,
                                        // and stamps lastTried; the state is left Pending, so the
                                        // entry is retried once isDueForRetry allows it.
                                        List<String> errs = new ArrayList<String>();
                                        for (AbstractChipDnaMobileErrorCode errCode : response.getErrorCodes()) {
                                            errs.add(errCode.getErrorString());
                                        }
                                        entry.setErrors(errs);
                                        entry.setLastTried(OfflineUtils.formatDate(new java.util.Date()));

                                        store.updateEntry(entry);
                                    }

                                    continue;
                                case Empty:
                                    Timber.i("Request failed to go online: %s", entry.getUserRef());
                                    // Only ServerCommunicationError raises the failure count, at
                                    // most once per reply; the break leaves the for loop, not the
                                    // switch.
                                    for (AbstractChipDnaMobileErrorCode code : response.getErrorCodes()) {
                                        if (code == TransactionErrorCode.ServerCommunicationError) {
                                            ++failureCount;
                                            break;
                                        }
                                    }
                                    // Stops the outer loop after this entry's lock is released,
                                    // because the remaining entries would most likely fail the
                                    // same way.
                                    success = false;
                                    continue;
                                default:
                                    // Any other status leaves the entry as it is, to be picked up
                                    // again on a later run.
                                    continue;
                            }

                            if (!saved)
                            {
                                entry.setErrorMessage(ChipDnaMobileErrorCode.FailedToWrite.getErrorString());
                                entry.setState(OfflineQueueEntry.OfflineRequestState.Failed);

                                try
                                {
                                    store.updateEntry(entry);
                                }
                                catch (ChipDnaMobileException ex1)
                                {
                                    Timber.w(ex1, String.format("Error marking offline request as 'Failed' [user ref = %s] [type = %s]", entry.getUserRef(), entry.getType()), ex1);
                                }
                            }

                            // Only transactional types have a register entry; recovery voids and
                            // device events stop here.
                            if(entry.getType() != OfflineRequest.OfflineRequestType.DeviceEvent && entry.getType() != OfflineRequest.OfflineRequestType.RecoveryVoid) {
                                TransactionRegisterEntry register = store.findTransactionEntry(entry.getUserRef());
                                if (register != null) {
                                    // Clearing the offline request is what the check near the top
                                    // of the loop treats as 'removed' for this reference.
                                    register.setOfflineRequest(null);

                                    if ((entry.getType() == OfflineRequest.OfflineRequestType.Offline || entry.getType() == OfflineRequest.OfflineRequestType.DeferredAuth ||
                                            entry.getType() == OfflineRequest.OfflineRequestType.VoiceReferral) && register.getRequest() != null) {
                                        register.getRequest().setAuthCode(response.getAuthCode());
                                        register.getRequest().setResponseText(response.getResponseText());
                                    }

                                    // For these types the gateway transaction reference and, if
                                    // returned, the "gw-customer-vault-id" property are copied
                                    // onto the register's request.
                                    if (entry.getType() == OfflineRequest.OfflineRequestType.DeferredAuth || entry.getType() == OfflineRequest.OfflineRequestType.Refund ||
                                            entry.getType() == OfflineRequest.OfflineRequestType.Offline) {
                                        register.getRequest().setTransactionRef(response.getTransactionRef());
                                        if (response.getProperties() != null && response.getProperties().size() > 0) {
                                            for (com.tellalix.ExtendedProperty prop : response.getProperties()) {
                                                if (prop.getName().equals("gw-customer-vault-id")) {
                                                    register.getRequest().setCustomerVaultId(prop.getValue());
                                                }
                                            }
                                        }
                                    }

                                    // When a close is still required, a Conf request built from
                                    // this reply becomes the register's next offline request and
                                    // the flag is cleared, so the register is completed only once
                                    // that Conf is approved.
                                    if (register.isCloseRequired()) {
                                        //Add a Conf
                                        register.setOfflineRequest(createCloseRequest(register, entry, response));
                                        register.setCloseRequired(false);
                                    } else {

                                        register.setCompletionState(TransactionRegisterEntry.CompletionState.RequestProcessed);
                                        register.setCompletedDate(OfflineUtils.formatDate(new java.util.Date()));
                                    }
                                    store.updateTransactionEntry(register);
                                }
                            }
                        }
                    }
                    else
                    {
                        try
                        {
                            // An empty recovery void or device event is discarded; any other empty
                            // entry is kept as Failed with ServerRequestError appended.
                            if(entry.getType() == OfflineRequest.OfflineRequestType.RecoveryVoid || entry.getType() == OfflineRequest.OfflineRequestType.DeviceEvent)
                            {
                                store.deleteEntry(entry);
                                Timber.i("Removed empty request [type = %s] [user ref = %s]:: ", entry.getType(), entry.getUserRef());
                            }
                            else
                            {
                                try
                                {
                                    List<String> errs = entry.getErrors();
                                    if (errs == null)
                                        errs = new ArrayList<String>();
                                    errs.add(TransactionErrorCode.ServerRequestError.getErrorString());
                                    entry.setErrors(errs);
                                    entry.setState(OfflineQueueEntry.OfflineRequestState.Failed);

                                    store.updateEntry(entry);
                                    Timber.i("Empty request marked as 'Failed' [type = %s] [user ref = %s]:: ", entry.getType(), entry.getUserRef());
                                }
                                catch(Exception ex)
                                {
                                    Timber.w(ex, "Error while marking request as 'Failed' [user ref = %s]:: ", entry.getUserRef());
                                }
                            }
                        }
                        catch(Throwable ignored)
                        {
                            // failures while removing an empty request are ignored
                        }
                    }
                } finally {

                    // Runs after every continue and exception in the block above, so a held
                    // reference is never left locked.
                    Timber.i("Pre-Release lock for [" + userRef + "]");

                    releaseLock(userRef);
                    Timber.i("Post-Release lock for [" + userRef + "]");
                }
            }
            catch(ChipDnaMobileException ex)
            {
                // Logged per entry; because success is unchanged, the loop moves on to the next
                // entry.
                Timber.w(ex, "Error processing offline request.");
            }
        }
    }

    /**
     * If the held reference equals userRef ignoring case, waits on the shared monitor until
     * notified; an interrupt is logged and the wait ends. Afterwards userRef is recorded as held,
     * replacing any different reference.
     */
    public void acquireLock(String userRef) {
        synchronized(lock) {
            if(lockedUserRef != null && lockedUserRef.equalsIgnoreCase(userRef))
            {
                try {
                    lock.wait();
                }
                catch(InterruptedException ex)
                {
                    Timber.w(ex, "User reference lock interrupted");
                }
            }
            lockedUserRef = userRef;
        }
    }

    /**
     * Clears the held reference only if it matches ignoring case, so releasing a reference that is
     * not held does nothing, then wakes every waiter on the shared monitor.
     */
    public void releaseLock(String userRef) {
        synchronized(lock) {
            if(lockedUserRef != null && lockedUserRef.equalsIgnoreCase(userRef))
            {
                lockedUserRef = null;
                lock.notifyAll();
            }
        }
    }


    /**
     * Builds a Pending Conf entry for the same terminal, amount and user reference as the entry
     * just approved, with post data derived from the approved request id, the register's amount
     * and currency, and the reply's auth code. Returns null if the post data cannot be built or is
     * empty.
     */
    OfflineQueueEntry createCloseRequest(TransactionRegisterEntry register, OfflineQueueEntry currentOffline, RequestResponse response) {
        OfflineQueueEntry entry = new OfflineQueueEntry();
        entry.setCreatedDate(OfflineUtils.formatDate(new java.util.Date()));
        entry.setState(OfflineQueueEntry.OfflineRequestState.Pending);
        entry.setType(OfflineRequest.OfflineRequestType.Conf);
        entry.setTerminalId(currentOffline.getTerminalId());
        entry.setAmount(currentOffline.getAmount());
        entry.setUserRef(currentOffline.getUserRef());
        entry.setLastTried(register.getTransactionId());

        String txRef = currentOffline.getRequestId();

        String amountStr = register.getAmount();
        long amount = 0;
        // A null amount, or one that is "0" after trimming, stays 0 without parsing; "1250" gives
        // 1250.
        if(amountStr != null && !amountStr.trim().equalsIgnoreCase("0")) {
            amount = Long.parseLong(amountStr);
        }

        String postData;
        try {
            // Applied innermost first: currency, then amount, then the Conf request type, then the
            // auth code, each returning the extended post data string.
            postData = RequestProcessor.withAuthCode(
                    RequestProcessor.withRequestType(
                            RequestProcessor.withAmount(
                                    RequestProcessor.withCurrency(txRef, CurrencyUtils.fromCode(register.getCurrencyCode(), amount)),
                                    String.valueOf(amount)),
                            RequestType.Conf),
                    response.getAuthCode());
        } catch (TransactionException ex) {
            Timber.w(ex);
            // A TransactionException is logged and yields no request, the same as empty post data.
            return null;
        }

        if(postData == null || postData.length() == 0)
            return null;
        else
            entry.setData(postData);

        return entry;
    }

    // Delay grows with consecutive communication failures and is capped at the maximum delay.
    private void updateNextDelay() {

        try {

            // Zero and one failures both give one attempt, so backoff starts at the second
            // consecutive failure, for example base 30000 ms with failureCount 3 gives 90000 ms
            // plus jitter.
            int attempts = failureCount > 1 ? failureCount : 1;

            long jitter = 0;
            long retryDelay = 0;

            if (jitterMs > 0) {
                // Uniform in [0, jitterMs); with jitterMs 0 the delay is exact.
                jitter = (long) (random.nextDouble() * jitterMs);
            }

            retryDelay = baseDelayMs * attempts + jitter;


            // Over the cap the jitter is redrawn and subtracted instead of added, so with a 300000
            // ms cap and 10000 ms jitter the delay falls in (290000, 300000].
            if (retryDelay > maxDelayMs) {

                jitter = (long) (random.nextDouble() * jitterMs);

                retryDelay = maxDelayMs - (jitter <= maxDelayMs ? jitter : 0);
            }

            nextDelayMs = retryDelay;
        } catch (Exception ex) {
            Timber.w(ex, "Error processing queue frequency" + ex.getMessage());
            // On any error the backoff is reset and the delay falls back to the base delay plus
            // jitter.
            failureCount = 0;
            nextDelayMs = baseDelayMs + (long) (random.nextDouble() * jitterMs);
        } finally {
            // Scheduling happens here whatever the outcome, so each call queues exactly one run.
            scheduleNext();
        }
    }


    /**
     * Gives a snapshot of the queue for callers: the configured frequency and variance, counts and
     * sums for Pending and Failed entries, and the first, oldest and newest dates. Each figure
     * comes from a separate store query, so they are not read atomically.
     */
    RequestQueueStatus getQueueStatus() throws ChipDnaMobileException {
        RequestQueueStatus status = new RequestQueueStatus();

        ChipDnaMobileProperties config = ChipDnaMobileProperties.getInstance();
        status.setProcessingFrequency(config.getOfflineProcessingFrequency());
        status.setProcessingVariance(config.getOfflineProcessingVariance());

        OfflineQueueStore store = OfflineQueueStore.getInstance();

        status.setPendingCount(store.countByState(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setFailedCount(store.countByState(OfflineQueueEntry.OfflineRequestState.Failed));

        status.setPendingTotal(store.sumByState(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setFailedTotal(store.sumByState(OfflineQueueEntry.OfflineRequestState.Failed));

        status.setLastRequestDate(store.getLastRequestDate());
        status.setDateFormat("dd/MM/yyyy HH:mm:ss");

        status.setOldestPendingDate(store.getOldestPendingDate(OfflineQueueEntry.OfflineRequestState.Pending));
        status.setNewestPendingDate(store.getNewestPendingDate(OfflineQueueEntry.OfflineRequestState.Pending));

        List<OfflineQueueEntry> failed = store.getEntriesByState(OfflineQueueEntry.OfflineRequestState.Failed);

        // The failed user reference list is set only when there are Failed entries; recovery voids
        // and device events are left out and duplicate references are kept.
        if(failed != null && failed.size() > 0) {
            List<String> uRefs = new ArrayList<String>();

            for(OfflineQueueEntry entry : failed)
            {
                if(entry.getType() != OfflineRequest.OfflineRequestType.RecoveryVoid && entry.getType() != OfflineRequest.OfflineRequestType.DeviceEvent ) {
                    uRefs.add(entry.getUserRef());
                }
            }

            status.setFailedUserRefs(uRefs);
        }

        return status;
    }
}
