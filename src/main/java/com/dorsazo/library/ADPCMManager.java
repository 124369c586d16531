package com.dorsazo.library;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.dorsazo.library.adpcm.ADPCMDependent;
import com.dorsazo.library.interfaces.EDPeripheralOutputDataPointListener;
import com.dorsazo.library.interfaces.EDPeripheralSignalQualityListener;
import com.welie.blessed.BluetoothPeripheral;
import com.welie.blessed.WriteType;

import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.collections4.queue.CircularFifoQueue;

/**
 * Base class for ADPCM processing
 */
public class ADPCMManager {

    /**
     * The controlling {@link EDLibCore} object
     */
    protected EDLibCore mLibCore;

    /**
     * The audio encoder used to encode any streaming samples
     */
    private EDLibEncoder mAudioEncoder;

    /**
     * The audio decoder object used to decode incoming audio samples.
     */
    private EDLibEncoder mAudioDecoder;


    private RandomAccessFile mWriteFileStream;
    private int mStreamingIndex;
    private int mSequenceNumber;


    private EDLibEncoder mECGDecoder;

    private EDLibEncoder mECGEncoder;
    private EDRecordStreamManager recordingManager;

    /**
     * The listener informed of decoded audio and ECG data
     * Do NOT hold a map holding the streamed data as will results in memory issues that will lead to a crash
     */
    private EDPeripheralOutputDataPointListener outputDataPointListener;

    /* which prefixer is prepended to recordings */
    private PrependRecordingPrefixerSelection prefixerSelection = PrependRecordingPrefixerSelection.NONE;

    /**
     * GOOD and BAD pick which prefix queues handleRecording prepends to the next chunk. NONE
     * prepends nothing.
     */
    public enum PrependRecordingPrefixerSelection {
        GOOD,
        BAD,
        NONE
    }

    protected ADPCMDependent dependent;

    /**
     * Strict sequence number checking for codec reset
     */
    protected byte lastSequenceNumber = -1;

    /**
     * Number of missed packets
     */
    protected long missedPackets = 0;

    /**
     * Number of times we sent codec reset
     */
    protected long codecResetsSent = 0;

    /**
     * Number of times we received codec reset OK from Duo
     */
    protected long codecResetsReceived = 0;

    /**
     * Number of contiguous packets streamed
     */
    protected long contigiousPackets = 0;

    /**
     * Current state the decoder is in
     */
    protected ADPCMManagerState state = ADPCMManagerState.NORMAL;

    /**
     * Time at which the last codec reset packet was created
     */
    private long lastCodecResetPacketCreatedTimeInMillis = 0;

    /**
     * Amount of time since the last codec reset packet that needs to elapse before another codec reset is sent
     */
    private int codecResetWaitTimeThresholdInMillis = 2000;

    protected int audioCharacteristicWriteType;

    //decremented each time decodePacket is called
    private int counter = 0;

    public boolean isStreaming = false;
    public boolean isRendering = false;

    private boolean previousANCstate = false;

    //seconds of data held by the buffers below
    private int SECONDS_PREPEND_FOR_EAS = 5;
    private int SECONDS_PREPEND_FOR_GOOD_SQI = 3;
    private int SECONDS_PREPEND_FOR_BAD_SQI = 0;

    /**
     * Bytes per second are samples per second times 2: 4000 samples for PCG and 500 for ECG. So 3
     * s gives 24000 and 3000 bytes, 5 s gives 40000 and 5000, and the bad-SQI sizes come to 0.
     */
    private int BUFFER_SIZE_IN_BYTES_PCG_GOOD_SQI = SECONDS_PREPEND_FOR_GOOD_SQI * 4000 * 2;
    private int BUFFER_SIZE_IN_BYTES_ECG_GOOD_SQI = SECONDS_PREPEND_FOR_GOOD_SQI * 500 * 2;
    private int BUFFER_SIZE_IN_BYTES_PCG_BAD_SQI = SECONDS_PREPEND_FOR_BAD_SQI * 4000 * 2;
    private int BUFFER_SIZE_IN_BYTES_ECG_BAD_SQI = SECONDS_PREPEND_FOR_BAD_SQI * 500 * 2;
    private int BUFFER_SIZE_IN_BYTES_UNFILTERED_AUDIO = SECONDS_PREPEND_FOR_EAS * 4000 * 2;
    private int BUFFER_SIZE_IN_BYTES_UNFILTERED_ECG = SECONDS_PREPEND_FOR_EAS * 500 * 2;

    protected CircularFifoQueue mUnfilteredAudioBuffer;
    protected CircularFifoQueue mUnfilteredECGBuffer;

    private int x = 0;

    protected CircularFifoQueue mUnfilteredAutoRecordGoodSQIAudioPrefixer;
    protected CircularFifoQueue mFilteredAutoRecordGoodSQIAudioPrefixer;
    protected CircularFifoQueue mUnfilteredAutoRecordGoodSQIECGPrefixer;
    protected CircularFifoQueue mFilteredAutoRecordGoodSQIECGPrefixer;
    protected CircularFifoQueue mUnfilteredAutoRecordBadSQIAudioPrefixer;
    protected CircularFifoQueue mFilteredAutoRecordBadSQIAudioPrefixer;
    protected CircularFifoQueue mUnfilteredAutoRecordBadSQIECGPrefixer;
    protected CircularFifoQueue mFilteredAutoRecordBadSQIECGPrefixer;

    private boolean isPrefixingForAutoRecord = false;

    /**
     * Constructs a new ADPCMManager object
     *
     * @param libCore Controlling {@link EDLibCore} object
     */
    public ADPCMManager(EDLibCore libCore, ADPCMDependent dependent, EDPeripheralOutputDataPointListener outputDataPointListener) {

        this.mLibCore = libCore;
        this.dependent = dependent;
        this.outputDataPointListener = outputDataPointListener;

        // Create the different encoders we'll need
        this.mAudioDecoder = new EDLibEncoder();
        this.mAudioEncoder = new EDLibEncoder();
        this.mECGDecoder = new EDLibEncoder();
        this.mECGEncoder = new EDLibEncoder();
        if (this.dependent.getADPCMConnectionState() == EDLibCore.EDLibCoreConnectionState.NotConnected) {
            this.isRendering = false;
        }

        mUnfilteredAudioBuffer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_UNFILTERED_AUDIO);
        mUnfilteredECGBuffer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_UNFILTERED_ECG);
        // CircularFifoQueue does not accept a size of 0, so a zero size leaves the queue null.
        // Every user checks for null, which means that with 0 bad-SQI seconds the BAD prefix is
        // always empty.
        if(BUFFER_SIZE_IN_BYTES_PCG_GOOD_SQI > 0) {
            mUnfilteredAutoRecordGoodSQIAudioPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_PCG_GOOD_SQI);
            mFilteredAutoRecordGoodSQIAudioPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_PCG_GOOD_SQI);
        }
        if(BUFFER_SIZE_IN_BYTES_ECG_GOOD_SQI > 0) {
            mUnfilteredAutoRecordGoodSQIECGPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_ECG_GOOD_SQI);
            mFilteredAutoRecordGoodSQIECGPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_ECG_GOOD_SQI);
        }
        if(BUFFER_SIZE_IN_BYTES_PCG_BAD_SQI > 0) {
            mUnfilteredAutoRecordBadSQIAudioPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_PCG_BAD_SQI);
            mFilteredAutoRecordBadSQIAudioPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_PCG_BAD_SQI);
        }
        if(BUFFER_SIZE_IN_BYTES_ECG_BAD_SQI > 0) {
            mUnfilteredAutoRecordBadSQIECGPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_ECG_BAD_SQI);
            mFilteredAutoRecordBadSQIECGPrefixer = new CircularFifoQueue(BUFFER_SIZE_IN_BYTES_ECG_BAD_SQI);
        }
    }

    public void setOutputDataPointListener(EDPeripheralOutputDataPointListener outputDataPointListener) {
        this.outputDataPointListener = outputDataPointListener;
    }

    public void initializeEncoders() {
        this.mAudioEncoder.initialize();
    }

    public void initializeDecoders() {
        this.mAudioDecoder.initialize();
        this.mECGDecoder.initialize();
    }

    /**
     * Clearing lastSequenceNumber makes the next packet become the new baseline without a sequence
     * check.
     */
    public void resetForMocking() {
        this.initializeDecoders();
        this.lastSequenceNumber = -1;
    }

    /**
     * Method to set the output data point listener
     * @param listener  The {@link EDPeripheralOutputDataPointListener} object to inform of decoded data
     */
    public void setOutputDeviceListener(EDPeripheralOutputDataPointListener listener) {
        this.outputDataPointListener = listener;
    }

    /**
     * Method used to put the manager into the codec reset requested state
     */
    public void setCodecResetRequestedState() {
        // Until a packet with the MSB set arrives, processPacket decodes nothing and only resends
        // resets.
        this.state = ADPCMManagerState.CODEC_RESET_REQUESTED;
    }

    /**
     * Method to encode an incoming set of samples using the appropriate encoder for this device
     * @param samples   The incoming samples as a 32 element array of 16-bit values
     *
     * @return  The resultant ADPCM compressed sample blob
     */
    public byte[] encodeAudioPacket(int[] samples) {
        return mAudioEncoder.encode(samples);
    }


    /**
     * Method to set the recording manager that receives the decoded samples
     * @param mgr                           The {@link EDRecordStreamManager} object to write recorded samples to
     * @param prefixSelect                  The prefix to apply to the recording.
     */
    public void setRecordingManager(EDRecordStreamManager mgr, PrependRecordingPrefixerSelection prefixSelect) {
        this.prefixerSelection = prefixSelect;
        this.recordingManager = mgr;
    }

    /**
     * Method to reset ADPCM counters at codec reset.
     *
     * @param sequenceNumber    The sequence number of the packet that initiated a codec reset
     */
    protected void resetADPCMCounters(byte sequenceNumber) {
        codecResetsReceived += 1;
        // The next expected number becomes sequenceNumber + 1 mod 16.
        lastSequenceNumber = sequenceNumber;
    }

    /**
     * returns stats for currently playing streaming session
     * @return the current stats as a formatted string
     */
    public String getStats() {
        return String.format(Locale.ENGLISH, "contiguousPackets=%d\nmissedPackets=%d\ncodecResetSent=%d\ncodecResetsRecevied=%d",
                this.contigiousPackets,
                this.missedPackets,
                this.codecResetsSent,
                this.codecResetsReceived);
    }

    /**
     * While this is on, decoded bytes fill the prefix queues. After it is turned off, the next
     * recorded chunk carries them.
     */
    public void startPrefixingForAutoRecord(){
        isPrefixingForAutoRecord = true;

    }

    public void stopPrefixingForAutoRecord(){
        isPrefixingForAutoRecord = false;
    }
    public void clearAutoRecordPrefixers(){
        if(mUnfilteredAutoRecordGoodSQIAudioPrefixer != null) {
            mUnfilteredAutoRecordGoodSQIAudioPrefixer.clear();
        }
        if(mUnfilteredAutoRecordBadSQIAudioPrefixer != null) {
            mUnfilteredAutoRecordBadSQIAudioPrefixer.clear();
        }
        if(mFilteredAutoRecordGoodSQIAudioPrefixer != null) {
            mFilteredAutoRecordGoodSQIAudioPrefixer.clear();
        }
        if(mFilteredAutoRecordBadSQIAudioPrefixer != null) {
            mFilteredAutoRecordBadSQIAudioPrefixer.clear();
        }
        if(mUnfilteredAutoRecordGoodSQIECGPrefixer != null) {
            mUnfilteredAutoRecordGoodSQIECGPrefixer.clear();
        }
        if(mUnfilteredAutoRecordBadSQIECGPrefixer != null) {
            mUnfilteredAutoRecordBadSQIECGPrefixer.clear();
        }
        if(mFilteredAutoRecordGoodSQIECGPrefixer != null) {
            mFilteredAutoRecordGoodSQIECGPrefixer.clear();
        }
        if(mFilteredAutoRecordBadSQIECGPrefixer != null) {
            mFilteredAutoRecordBadSQIECGPrefixer.clear();
        }
        Log.d(EDLibCore.TAG, "cleared audio prefixers");
    }

    // returns true if any prefixer holds data
    private boolean areAutoRecordPrefixersEmpty(){
        if(mUnfilteredAutoRecordGoodSQIAudioPrefixer != null) {
            if(mUnfilteredAutoRecordGoodSQIAudioPrefixer.size() > 0) {
                return true;
            }
        }
        if(mUnfilteredAutoRecordBadSQIAudioPrefixer != null) {
            if(mUnfilteredAutoRecordBadSQIAudioPrefixer.size() > 0) {
                return true;
            }
        }
        if(mFilteredAutoRecordGoodSQIAudioPrefixer != null) {
            if(mFilteredAutoRecordGoodSQIAudioPrefixer.size() > 0) {
                return true;
            }
        }
        if(mFilteredAutoRecordBadSQIAudioPrefixer != null) {
            if(mFilteredAutoRecordBadSQIAudioPrefixer.size() > 0) {
                return true;
            }
        }
        if(mUnfilteredAutoRecordGoodSQIECGPrefixer != null) {
            if(mUnfilteredAutoRecordGoodSQIECGPrefixer.size() > 0) {
                return true;
            }
        }
        if(mUnfilteredAutoRecordBadSQIECGPrefixer != null) {
            if(mUnfilteredAutoRecordBadSQIECGPrefixer.size() > 0) {
                return true;
            }
        }
        if(mFilteredAutoRecordGoodSQIECGPrefixer != null) {
            if(mFilteredAutoRecordGoodSQIECGPrefixer.size() > 0) {
                return true;
            }
        }
        if(mFilteredAutoRecordBadSQIECGPrefixer != null) {
            if(mFilteredAutoRecordBadSQIECGPrefixer.size() > 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Method to process an incoming ADPCM encoded packet blob
     *
     * @param packet            The incoming packet blob
     * @param sequenceNumber    The sequence number associated with that incoming blob
     */
    protected final void processPacket(ADPCMPacket packet, byte sequenceNumber, int adpcmStartIndex, BluetoothPeripheral peripheral) {

        // Sequence number checking should only be done when we're in our normal streaming state
        switch (this.state) {

            case NORMAL:

                // Prime the lastSequenceNumber when a new streaming session begins
                if (this.lastSequenceNumber == -1) {
                    // -1 lies outside the 0..15 sequence range, so it marks that no packet has
                    // been seen yet. The first packet is accepted whatever its number and becomes
                    // the baseline. No signal quality is reported for it.
                    this.contigiousPackets += 1;
                    this.lastSequenceNumber = sequenceNumber;

                    this.handlePacket(sequenceNumber, adpcmStartIndex, packet, peripheral);
                    break;
                }

                // This packet does not have the expected sequence number, we should send a Codec Reset request to the duo
                // Once a codec reset request is sent, we are not guaranteed the next few packets coming from the DUO
                // we therefore set state to CODEC_RESET_REQUESTED, where the processing loop will ignore all streaming capture handling until
                // it receives a codec reset response from the DUO (HINT: The MSB of the incoming byte will be set).
                if (this.expectedSequenceNumber() != sequenceNumber) {

                    // The out-of-order packet is dropped without decoding. lastSequenceNumber
                    // keeps its old value, and the reset request carries that value. missedPackets
                    // grows by one per gap, not per lost packet. Each gap reports weak signal
                    // quality.
                    this.missedPackets += 1;
                    sendCodecReset(this.lastSequenceNumber);
                    this.state = ADPCMManagerState.CODEC_RESET_REQUESTED;
                    this.codecResetsSent += 1;

                    EDPeripheralSignalQualityListener signalQualityListener = dependent.getADPCMSignalQualityListener();
                    if (signalQualityListener != null) {
                        signalQualityListener.deviceUpdatedSignalQuality(EDLibCore.EDSignalQuality.EDSignalQualityWeak);
                    }

                } else {

                    this.contigiousPackets += 1;
                    this.handlePacket( sequenceNumber, adpcmStartIndex, packet, peripheral);
                    EDPeripheralSignalQualityListener signalQualityListener = dependent.getADPCMSignalQualityListener();
                    if (signalQualityListener != null) {
                        signalQualityListener.deviceUpdatedSignalQuality(EDLibCore.EDSignalQuality.EDSignalQualityGood);
                    }

                }

                break;

            // Packets arriving in this state are neither decoded nor counted unless they carry the
            // reset response bit.
            case CODEC_RESET_REQUESTED:

                // This is the response to our codec reset request, the MSB of the incoming byte will be set.
                if (this.isCodecResetResponse(packet.bytes)) {

                    // Reset all local ADPCM counters
                    this.resetADPCMCounters(sequenceNumber);
                    // The decoders restart from their initial state so they line up with the
                    // device after its reset. The response packet itself is then decoded.
                    this.initializeDecoders();
                    this.isRendering = true;

                    // Handle this packet however we need
                    this.handlePacket(sequenceNumber, adpcmStartIndex, packet, peripheral);

                    // Once we've gotten our codec reset response, we setup to process normal packets again
                    this.state = ADPCMManagerState.NORMAL;

                // We have not yet received the codec reset response, check if we need to send another codec reset packet
                } else {

                    // Resends are limited to one per 2000 ms, measured from the stamp set in
                    // createCodecResetPacket. The stamp starts at 0 and sendCodecReset does not
                    // update it, so unless createCodecResetPacket runs as part of sending, every
                    // non-response packet after the first 2000 ms sends another reset.
                    if (System.currentTimeMillis() - this.lastCodecResetPacketCreatedTimeInMillis > this.codecResetWaitTimeThresholdInMillis) {
                        sendCodecReset(this.lastSequenceNumber);
                    }
                }

                break;
        }

    }

    /**
     * Method to actually handle an ADPCM packet received from the device.
     *
     * @param sequenceNumber    The sequence number of the received packet
     * @param adpcmStartIndex the index at which ADPCM data starts.
     * @param packet            The packet that was received
     * @param peripheral the peripheral transmitting the packet
     */
    private void handlePacket(byte sequenceNumber, int adpcmStartIndex, ADPCMPacket packet, BluetoothPeripheral peripheral){

        // Keep track of the sequence number
        this.lastSequenceNumber = sequenceNumber;

        int packetLength = this.getPacketLength();

        // Only every 1000th packet that arrives while not rendering is logged.
        if (!isRendering && ++x % 1000 == 0) Log.d(this.getClass().getSimpleName(), "jmz ADPCM not rendering");

        // Only packets of exactly getPacketLength() bytes are decoded, and longer ones are dropped
        // silently. The base class returns 0, so subclasses supply the real length.
        if (packet.bytes.length == packetLength) {

            // In NORMAL state this is the only place isRendering turns on, so nothing is decoded
            // until a packet with the MSB set arrives. A response passed in from the reset branch
            // of processPacket runs the counter reset and decoder initialisation a second time.
            if (this.isCodecResetResponse(packet.bytes)) {
                this.resetADPCMCounters(sequenceNumber);
                this.isRendering = true;
                this.initializeDecoders();
            }

            if (this.isRendering) {
                this.decodePacket(packet.bytes, adpcmStartIndex);
            }

        } else if (packet.bytes.length < packetLength) { //the packet is shorter than expected

            // A short packet during replay causes four more outgoing packets to be queued on the
            // ADPCM handler. Each of them reads the next 32 samples from the file.
            if (this.isStreaming) { //and presently, we are trying to replay audio

                //we then queue four extra audio packets to the device
                for (int j = 0; j < 4; j++) {
                    dependent.getADPCMHandler().post(() -> sendAudioPacket(peripheral,false));
                }
            }
        }
    }

    /**
     * Method to fetch the next ADPCM encoded audio packet to send to the decoder
     *
     * @param resetDecode Boolean indicating whether we should set the codec reset bit
     * @param peripheral the peripheral to send the audio packet to
     */
    private void sendAudioPacketByte(BluetoothPeripheral peripheral,final boolean resetDecode) {
        byte[] samples = EDLibFileStreamer.getInstance().getStreamContent();

        // Streamer content is already encoded and must be a single 16-byte payload. Any other
        // length is skipped without sending.
        if (samples.length != 16) {
            return;
        }

        byte[] audioPacket = createAudioPacketFromSourcePacket(samples, resetDecode);
        sendPacketInternal(peripheral,audioPacket);
    }

    /**
     * Method to fetch the next ADPCM encoded audio packet to send to the decoder
     *
     * @param resetDecode Boolean indicating whether we should set the codec reset bit
     * @param peripheral the peripheral to send the audio packet to
     */
    private void sendAudioPacket(BluetoothPeripheral peripheral, final boolean resetDecode) {

        if(resetDecode) {
            try{
                // 44 bytes skip the WAV header and each sample is 2 bytes, so start index 100
                // seeks to byte 244. mStreamingIndex is only set in primeDeviceAudioPlayback, so
                // every reset packet rewinds to that same start.
                mWriteFileStream.seek(mStreamingIndex * 2 + 44); //skip the WAV header
            }catch (Exception e){e.printStackTrace();}
        }

        int [] samples = getStreamPacket();
        if (samples == null) {
            return;
        }

        // Encode and send the packet off to our duo
        byte[] encodedSamples = encodeAudioPacket(samples);
        // 32 samples of 16 bits must compress to exactly 16 bytes, which is 4 bits per sample. Any
        // other length is dropped without sending and without advancing the sequence number.
        if (encodedSamples.length != 16) {
            return;
        }
        byte[] audioPacket = createAudioPacketFromSourcePacket(encodedSamples, resetDecode);
        sendPacketInternal(peripheral,audioPacket);
    }

    /**
     * Method to send an audio packet to the bluetooth peripheral.
     *
     * @param peripheral the peripheral to send the audio packet to
     * @param audioPacket the audio packet to send
     */
    private void sendPacketInternal(BluetoothPeripheral peripheral, final byte[] audioPacket){

        BluetoothGattCharacteristic coreDeviceXmitCharacteristic = peripheral.getCharacteristic(EDLibCore.CORE_DUO_SVC_UUID, EDLibCore.CORE_DUO_CHAR_UUID);

        // Send the packet to the device, retrying at the front of the queue if the write was not accepted
        if (coreDeviceXmitCharacteristic != null) {

            // A refused write is retried at the front of the handler queue, so outgoing packets
            // keep their order. The retried bytes keep the sequence number they were built with.
            if(!peripheral.writeCharacteristic(coreDeviceXmitCharacteristic, audioPacket, WriteType.WITHOUT_RESPONSE)){
                dependent.getADPCMHandler().postAtFrontOfQueue(() -> sendPacketInternal(peripheral,audioPacket));
            }
            // This runs once per call, retries included. When the characteristic is missing,
            // nothing is sent and the sequence number stays where it was.
            this.incSequenceNumber();
        }
    }

    /**
     * Method to get the current packet sequence number
     * @return The sequence number
     */
    public int getSequenceNumber() {
        return mSequenceNumber;
    }

    /**
     * Method to increment the packet sequence number
     */
    public void incSequenceNumber() {
        // The sequence number is 4 bits wide, so 15 wraps to 0.
        mSequenceNumber = (mSequenceNumber + 1) % 16;
    }

    /**
     * Method to trigger decoder priming by playing back the first 4 packets. The first packet will have the codec reset bit set,
     * informing the device we wish to switch on decoding.
     *
     * @param startOfAudioDataStartIndex The offset within the cached audio buffer at which audio samples actually start
     */
    public void primeDeviceAudioPlayback(BluetoothPeripheral peripheral,int startOfAudioDataStartIndex) throws Exception {
        // Playback restarts at sequence 0 with a freshly initialised encoder. Mode 1 encodes
        // samples read from the cached WAV file, and mode 2 sends streamer bytes that are already
        // encoded. Only the first of the four packets carries the reset bit.
        mSequenceNumber = 0;
        this.initializeEncoders();
        this.mStreamingIndex = startOfAudioDataStartIndex;

        if (EDLibFileStreamer.getInstance().getMode() == 1) {
            mWriteFileStream = new RandomAccessFile(EDLibFileStreamer.getInstance().getFileCached(), "r");
            mWriteFileStream.seek(mStreamingIndex * 2 + 44); //skip 44 bytes for the WAV header

            // Send the first 4 packets
            this.dependent.getADPCMHandler().post(() -> sendAudioPacket(peripheral,true));
            for(int i = 0;i<3;i++) {
                this.dependent.getADPCMHandler().post(() -> sendAudioPacket(peripheral,false));
            }

        } else if (EDLibFileStreamer.getInstance().getMode() == 2) {
            this.dependent.getADPCMHandler().post(() -> sendAudioPacketByte(peripheral,true));
            for(int i = 0;i<3;i++) {
                this.dependent.getADPCMHandler().post(() -> sendAudioPacketByte(peripheral,false));
            }
        }
        // This is posted after the four priming packets, so the handler runs it last. Until it
        // runs, short incoming packets do not queue more audio.
        this.dependent.getADPCMHandler().post(() -> isStreaming = true);
    }

    private byte[] createAudioPacketFromSourcePacket(byte[] sourcePacket, final boolean resetDecode) {

        // The packet is 4 header bytes followed by the 16-byte encoded payload. Both callers drop
        // any payload that is not exactly 16 bytes, so the copy below fills bytes 4 to 19. For
        // peripheral types other than Core and Duo the header stays all zero.
        byte[] audioPacket = new byte[20];

        EDLibCore.PeripheralType mPeripheralTypeUsedByADPCM = this.dependent.getPeripheralTypeUsedByADPCM();

        if (mPeripheralTypeUsedByADPCM == EDLibCore.PeripheralType.EkoCore) {
            if (resetDecode) audioPacket[0] = (byte) 0x80;
            else audioPacket[0] = (byte) 0x00;
            // Core header: the 4-bit sequence number sits in bits 3 to 6 of byte 1. The mask 15 <<
            // 3 is 0x78, so sequence 5 gives 0x28 and sequence 15 gives 0x78. Byte 0 carries only
            // the reset flag.
            audioPacket[1] = (byte) ((mSequenceNumber << 3) & (15 << 3));
            audioPacket[2] = (byte) 0;
            audioPacket[3] = (byte) 0;
        } else if (mPeripheralTypeUsedByADPCM == EDLibCore.PeripheralType.EkoDuo || mPeripheralTypeUsedByADPCM == EDLibCore.PeripheralType.EkoDuo1_5) {
            // Copy the sequence number onto the first byte of our outgoing packet
            if (resetDecode) audioPacket[0] = (byte) 0x80;
            else audioPacket[0] = (byte) 0x00;
            // Duo header: the reset flag is bit 7 and the sequence number sits in the low bits of
            // byte 0, so a reset packet with sequence 5 starts with 0x85. mSequenceNumber stays in
            // 0..15, so it never reaches the flag bit.
            audioPacket[0] |= (byte) mSequenceNumber;

            audioPacket[1] = (byte) 0;
            audioPacket[2] = (byte) 0;
            audioPacket[3] = (byte) 0;
        }

        // Append the encoded audio packet to the data we're sending
        System.arraycopy(sourcePacket, 0, audioPacket, 4, sourcePacket.length);

        return audioPacket;
    }

    private int[] getStreamPacket()
    {
        try {
            //if file is done playing, then turn off streaming and stop
            if( mWriteFileStream.length() - mWriteFileStream.getFilePointer() <= 64){
                this.stopStreaming();
                return null;
            }
        } catch (Exception e) {
            //if exception occurs, let's assume end of file.
            this.stopStreaming();
            return null;
        }

        int[] packet = new int[32];

        for(int j = 0; j < 32;j++)
        {
            try {

                byte b[] = new byte[2];
                mWriteFileStream.read(b);
                // Each sample is little-endian: b[0] is the low byte and b[1] the high byte. The
                // short cast keeps the sign, so 0x34,0x12 gives 4660 and 0xFF,0xFF gives -1. A
                // failed read leaves the sample at 0.
                packet[j]=(short)((int)(b[1]&0xFF)<<8|(int)b[0]&0xFF);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packet;
    }

    /**
     * stop streaming the contents of the wav file to the eas
     */
    public void stopStreaming()
    {
        this.isRendering = false;
        // isStreaming is cleared before close, so a failing close still leaves streaming off.
        // isRendering is cleared even when nothing was streaming.
        if(isStreaming) {
            try {
                isStreaming = false;
                mWriteFileStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method to ask the dependent device to send a codec reset
     *
     * @param sequenceNumber The sequence number to be encoded within this codec reset packet
     */
    private void sendCodecReset(byte sequenceNumber) {

        //If we are sending out a codec reset meaning we are expecting eventual rendering, we will want to make sure we
        //are initalized to render as soon as possible
        if(!isRendering)
        {
            this.initializeDecoders();
        }

        // Send the actual codec reset packet
        Log.d(this.getClass().getSimpleName(), "jmz ADPCMManager telling dependent device to send CR");
        dependent.sendAdpcmResetFromAdpcmManager(sequenceNumber);
    }

    /**
     * Method to return the sequence number we expect to process for the next incoming streaming packet.
     *
     * @return The expected sequence number as an int
     */
    protected final int expectedSequenceNumber() {
        // Example: after 15 the next expected number is 0. processPacket handles the -1 case
        // before calling this.
        return (this.lastSequenceNumber + 1) % 16; //sequence numbers wrap at 16
    }

    /**
     * Method to get the length of a single streaming ADPCM packet, used for decoding purposes
     *
     * @return Streaming packet length as int
     */
    public int getPacketLength() { return 0; }


    public void receivePacket(ADPCMPacket packet, BluetoothPeripheral peripheral) {}

    public long getPrefixedTime(PrependRecordingPrefixerSelection prefixSelection) {
        float duration = 0;
        switch (prefixSelection) {
            case GOOD:
                if (mFilteredAutoRecordGoodSQIAudioPrefixer != null) {
                    // size counts bytes, so 24000 bytes / 4000 / 2 gives 3.0 s, returned as 3000
                    // ms. Only the filtered audio queue is measured.
                    duration = (float) mFilteredAutoRecordGoodSQIAudioPrefixer.size() / 4000 / 2;
                }
                break;
            case BAD:
                if (mFilteredAutoRecordBadSQIAudioPrefixer != null) {
                    duration = (float) mFilteredAutoRecordBadSQIAudioPrefixer.size() / 4000 / 2;
                }
                break;
            default:
                break;
        }
        Log.d("prefixed time",": " + duration);
        return (long)(1000 * duration);
    }

    /**
     * Method to actually decode an incoming packet
     *
     * @param encodedPacket The packet to decode
     * @param adpcmStartIndex the index at which ADPCM data starts.
     */
    public void decodePacket(byte[] encodedPacket, int adpcmStartIndex) {

        byte[] encodedBlob;

            // Process audio samples

            encodedBlob = new byte[16];
            for(int i = 0; i < 16; i++) {
                // The caller must supply at least adpcmStartIndex + 16 bytes, or this throws
                // ArrayIndexOutOfBoundsException.
                encodedBlob[i] = encodedPacket[i+adpcmStartIndex];
            }
            byte [] decodedAudioRaw = mAudioDecoder.decode(encodedBlob);
            short [] unfilteredAudioShort = new short[decodedAudioRaw.length/2];
            byte [] unfilteredAudioByte = new byte[decodedAudioRaw.length];
            byte [] filteredAudioByte = new byte[decodedAudioRaw.length];

            //convert the array of bytes into an array of shorts
            short[] audio = new short[decodedAudioRaw.length / 2];

            // apply the audio gain to the audio point
            for (int i = 0; i < decodedAudioRaw.length / 2; i++) {
                // get 2 bytes of data in one audio sample
                short value = (short)(((decodedAudioRaw[i * 2 + 1] & 0xFF) << 8)
                        | (decodedAudioRaw[i * 2] & 0xFF));
                int audioGain = this.getPacketAudioGain();
                unfilteredAudioShort[i] = value;
                unfilteredAudioByte[i * 2 + 1] = (byte)((value >> 8) & 0xFF);
                unfilteredAudioByte[i * 2] = (byte)(value & 0xFF);
                // The gain applies only to the copy passed to the filter, and the unfiltered
                // outputs keep the decoded value. The product is cut to 16 bits, so 20000 × 2
                // wraps to -25536. With the base gain of 0, filtered audio is all zero.
                audio[i] = (short)(value * audioGain);
            }
            short[] filteredAudio = dependent.getAudioFilterUsedByADPCM().filterSamples(audio, (this instanceof DuoADPCMManager));
            for (int i = 0; i < filteredAudio.length; i++) {
                short filteredValue = filteredAudio[i];
                filteredAudioByte[2 * i + 1] = (byte)((filteredValue >> 8) & 0xFF);
                filteredAudioByte[2 * i] = (byte)(filteredValue & 0xFF);
            }


            short[] filteredEcg = null;
            byte [] unfilteredECGByte = null;
            byte [] filteredECGByte = null;
            short[] unfilteredECGShort = null;

            if (this instanceof DuoADPCMManager) {
                // This offset is fixed and does not depend on adpcmStartIndex.
                encodedBlob = new byte[2];
                for(int i = 0; i < 2; i++) {
                    encodedBlob[i] = encodedPacket[i+2];
                }
                //the ECG data is in bytes 2 and 3 of the packet
                byte [] decodedECG = mECGDecoder.decode(encodedBlob);
                unfilteredECGShort = new short[decodedECG.length/2];
                unfilteredECGByte = new byte[decodedECG.length];
                filteredEcg = new short [decodedECG.length/2];
                filteredECGByte = new byte[decodedECG.length];

                // apply the ecg gain to the ecg point
                for (int i = 0; i < decodedECG.length / 2; i++) {
                    short value = (short)(((decodedECG[i * 2 + 1] & 0xFF) << 8) | (decodedECG[i * 2] & 0xFF));
                    unfilteredECGShort[i] = value;
                    unfilteredECGByte[i * 2 + 1] = (byte)((value >> 8) & 0xFF);
                    unfilteredECGByte[i * 2] = (byte)(value & 0xFF);
                    EDECGFilter currentFilter = dependent.getECGFilterUsedByADPCM();
                    // With no ECG filter, the filtered ECG arrays stay all zero but are still
                    // emitted and recorded.
                    if (currentFilter != null) {
                        double filteredECGTemp = (double) currentFilter.filterSample(value, this.getPacketECGGain(), AudioInterface.getInstance().ecgSQIIndex);
                        filteredEcg[i] = (short)filteredECGTemp;
                        filteredECGByte[i * 2 + 1] = (byte)((filteredEcg[i] >> 8) & 0xFF);
                        filteredECGByte[i * 2] = (byte)(filteredEcg[i] & 0xFF);
                    }
                }
            }

            // Buffering and recording happen only inside this block. With no listener set, nothing
            // reaches the rolling buffers or the recording manager.
            if (this.outputDataPointListener != null) {
                // Inform any outputDataPointListener of new data used on filtered data
                this.outputDataPointListener.deviceOutputtedFilteredAudioByte( filteredAudioByte);
                this.outputDataPointListener.deviceOutputtedFilteredAudioDataPoint(filteredAudio);
                this.outputDataPointListener.deviceOutputtedUnfilteredAudioByte( unfilteredAudioByte);
                this.outputDataPointListener.deviceOutputtedUnfilteredAudioShort(unfilteredAudioShort);

                HashMap map = new HashMap<>();
                map.put("filteredAudio", filteredAudio);
                map.put("unfilteredAudio", unfilteredAudioShort);

                //do the same for ECG data, if this is a DUO peer and we are talking ECG
                if (this instanceof DuoADPCMManager && filteredEcg != null) {
                    this.outputDataPointListener.deviceOutputtedFilteredECGByte( filteredECGByte);
                    this.outputDataPointListener.deviceOutputtedFilteredECGDataPoint(filteredEcg);
                    this.outputDataPointListener.deviceOutputtedUnfilteredECGByte(unfilteredECGByte);
                    this.outputDataPointListener.deviceOutputtedUnfilteredECGShort(unfilteredECGShort);

                    map.put("filteredECG", filteredEcg);
                    map.put("unfilteredECG", unfilteredECGShort);
                }
                this.outputDataPointListener.deviceOutputtedData(map);

                // Once a CircularFifoQueue is full, each add evicts the oldest byte. These two
                // keep the last 5 seconds: 40000 audio bytes and 5000 ECG bytes.
                if (mUnfilteredAudioBuffer != null) {
                    if (unfilteredAudioByte != null && unfilteredAudioByte.length > 0) {
                        for (int i = 0; i < unfilteredAudioByte.length; i++) {
                            mUnfilteredAudioBuffer.add(unfilteredAudioByte[i]);
                        }
                    }
                }

                // For managers that are not Duo, unfilteredECGByte is null, so this buffer stays
                // empty.
                if (mUnfilteredECGBuffer != null) {
                    if (unfilteredECGByte != null && unfilteredECGByte.length > 0) {
                        for (int i = 0; i < unfilteredECGByte.length; i++) {
                            mUnfilteredECGBuffer.add(unfilteredECGByte[i]);
                        }
                    }
                }
                handleRecording(filteredAudioByte, filteredECGByte, unfilteredAudioByte, unfilteredECGByte);
            }

        counter--;
    }

    private void handleRecording(byte [] filteredStreamBytes, byte [] filteredEcgStreamBytes, byte [] unfilteredStreamBytes, byte [] unfilteredEcgStreamBytes) {

        byte [] filteredAudioBytes = filteredStreamBytes;
        byte [] filteredECGBytes = filteredEcgStreamBytes;
        byte [] unfilteredAudioBytes = unfilteredStreamBytes;
        byte [] unfilteredECGBytes = unfilteredEcgStreamBytes;

        //if we are prefixing for auto record, we add everything we have to auto record prefixers
        if (isPrefixingForAutoRecord) {
            // While prefixing, each byte goes into both the good and the bad queue, when they
            // exist. prefixerSelection decides which set is used once prefixing stops. The chunk
            // is still written to the recording manager below.
            for (byte b : filteredStreamBytes) {
                if (mFilteredAutoRecordGoodSQIAudioPrefixer != null) {
                    mFilteredAutoRecordGoodSQIAudioPrefixer.add(b);
                }
                if (mFilteredAutoRecordBadSQIAudioPrefixer != null) {
                    mFilteredAutoRecordBadSQIAudioPrefixer.add(b);
                }
            }
            // For managers that are not Duo the ECG arrays are null. This guard keeps the loop
            // away from them and leaves the ECG queues empty, so the prepend step below skips
            // them.
            if (this instanceof DuoADPCMManager) {
                for (byte b : filteredEcgStreamBytes) {
                    if (mFilteredAutoRecordGoodSQIECGPrefixer != null) {
                        mFilteredAutoRecordGoodSQIECGPrefixer.add(b);
                    }
                    if (mFilteredAutoRecordBadSQIECGPrefixer != null) {
                        mFilteredAutoRecordBadSQIECGPrefixer.add(b);
                    }
                }
            }
            for (byte b : unfilteredStreamBytes) {
                if (mUnfilteredAutoRecordGoodSQIAudioPrefixer != null) {
                    mUnfilteredAutoRecordGoodSQIAudioPrefixer.add(b);
                }
                if (mUnfilteredAutoRecordBadSQIAudioPrefixer != null) {
                    mUnfilteredAutoRecordBadSQIAudioPrefixer.add(b);
                }
            }
            if (this instanceof DuoADPCMManager) {
                for (byte b : unfilteredEcgStreamBytes) {
                    if (mUnfilteredAutoRecordGoodSQIECGPrefixer != null) {
                        mUnfilteredAutoRecordGoodSQIECGPrefixer.add(b);
                    }
                    if (mUnfilteredAutoRecordBadSQIECGPrefixer != null) {
                        mUnfilteredAutoRecordBadSQIECGPrefixer.add(b);
                    }
                }
            }
        } else {
            // When not prefixing, the queues chosen by prefixerSelection are prepended to this
            // chunk only. Then every prefixer, good and bad, is cleared, so later chunks are
            // written plain. Example: 3 s of good filtered audio is 24000 bytes placed ahead of
            // the current packet's bytes. With NONE, nothing is prepended or cleared here.
            byte [] tempArray;
            boolean shouldClearPrefixers = false;
            switch (prefixerSelection) {

                case GOOD:
                    // This check only gates logging, and areAutoRecordPrefixersEmpty is true when
                    // any queue holds data.
                    if (areAutoRecordPrefixersEmpty() && mFilteredAutoRecordGoodSQIAudioPrefixer != null &&
                            mUnfilteredAutoRecordGoodSQIAudioPrefixer != null && mFilteredAutoRecordGoodSQIECGPrefixer != null &&
                            mUnfilteredAutoRecordGoodSQIECGPrefixer != null) {
                        Log.d(EDLibCore.TAG, "filtered PCG good " + mFilteredAutoRecordGoodSQIAudioPrefixer.size() + " unfiltered good " + mUnfilteredAutoRecordGoodSQIAudioPrefixer.size());
                        Log.d(EDLibCore.TAG, "filtered ECG good " + mFilteredAutoRecordGoodSQIECGPrefixer.size() + " unfiltered good " + mUnfilteredAutoRecordGoodSQIECGPrefixer.size());
                    }

                    if (mFilteredAutoRecordGoodSQIAudioPrefixer != null) {
                        if (mFilteredAutoRecordGoodSQIAudioPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mFilteredAutoRecordGoodSQIAudioPrefixer.size() + " filtered PCG samples from good SQI");
                            tempArray = new byte[mFilteredAutoRecordGoodSQIAudioPrefixer.size()];

                            for (int i = 0; i < mFilteredAutoRecordGoodSQIAudioPrefixer.size(); i++) {
                                // get(0) is the oldest byte in a CircularFifoQueue, so the prefix
                                // comes out in time order.
                                tempArray[i] = (byte) mFilteredAutoRecordGoodSQIAudioPrefixer.get(i);
                            }

                            filteredAudioBytes = new byte[filteredStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, filteredAudioBytes, 0, tempArray.length);
                            System.arraycopy(filteredStreamBytes, 0, filteredAudioBytes, tempArray.length, filteredStreamBytes.length);
                        }
                    }

                    if (mFilteredAutoRecordGoodSQIECGPrefixer != null) {
                        if (mFilteredAutoRecordGoodSQIECGPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mFilteredAutoRecordGoodSQIECGPrefixer.size() + " filtered ECG samples from good SQI");
                            tempArray = new byte[mFilteredAutoRecordGoodSQIECGPrefixer.size()];

                            for (int i = 0; i < mFilteredAutoRecordGoodSQIECGPrefixer.size(); i++) {
                                tempArray[i] = (byte) mFilteredAutoRecordGoodSQIECGPrefixer.get(i);
                            }

                            filteredECGBytes = new byte[filteredEcgStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, filteredECGBytes, 0, tempArray.length);
                            System.arraycopy(filteredEcgStreamBytes, 0, filteredECGBytes, tempArray.length, filteredEcgStreamBytes.length);
                        }
                    }

                    if (mUnfilteredAutoRecordGoodSQIAudioPrefixer != null) {
                        if (mUnfilteredAutoRecordGoodSQIAudioPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mUnfilteredAutoRecordGoodSQIAudioPrefixer.size() + " unfiltered PCG samples from good SQI");
                            tempArray = new byte[mUnfilteredAutoRecordGoodSQIAudioPrefixer.size()];

                            for (int i = 0; i < mUnfilteredAutoRecordGoodSQIAudioPrefixer.size(); i++) {
                                tempArray[i] = (byte) mUnfilteredAutoRecordGoodSQIAudioPrefixer.get(i);
                            }

                            unfilteredAudioBytes = new byte[unfilteredStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, unfilteredAudioBytes, 0, tempArray.length);
                            System.arraycopy(unfilteredStreamBytes, 0, unfilteredAudioBytes, tempArray.length, unfilteredStreamBytes.length);
                        }
                    }

                    if (mUnfilteredAutoRecordGoodSQIECGPrefixer != null) {
                        if (mUnfilteredAutoRecordGoodSQIECGPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mUnfilteredAutoRecordGoodSQIECGPrefixer.size() + " unfiltered ECG samples from good SQI");
                            tempArray = new byte[mUnfilteredAutoRecordGoodSQIECGPrefixer.size()];

                            for (int i = 0; i < mUnfilteredAutoRecordGoodSQIECGPrefixer.size(); i++) {
                                tempArray[i] = (byte) mUnfilteredAutoRecordGoodSQIECGPrefixer.get(i);
                            }

                            unfilteredECGBytes = new byte[unfilteredEcgStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, unfilteredECGBytes, 0, tempArray.length);
                            System.arraycopy(unfilteredEcgStreamBytes, 0, unfilteredECGBytes, tempArray.length, unfilteredEcgStreamBytes.length);
                        }
                    }

                    if (shouldClearPrefixers) {
                        clearAutoRecordPrefixers();
                    }
                    break;

                case BAD:
                    if (areAutoRecordPrefixersEmpty() && mFilteredAutoRecordBadSQIAudioPrefixer != null &&
                            mUnfilteredAutoRecordBadSQIAudioPrefixer != null && mFilteredAutoRecordBadSQIECGPrefixer != null &&
                            mUnfilteredAutoRecordBadSQIECGPrefixer != null) {
                        Log.d(EDLibCore.TAG, "filtered PCG bad " + mFilteredAutoRecordBadSQIAudioPrefixer.size() + " unfiltered bad " + mUnfilteredAutoRecordBadSQIAudioPrefixer.size());
                        Log.d(EDLibCore.TAG, "filtered ECG bad " + mFilteredAutoRecordBadSQIECGPrefixer.size() + " unfiltered bad " + mUnfilteredAutoRecordBadSQIECGPrefixer.size());
                    }
                    if (mFilteredAutoRecordBadSQIAudioPrefixer != null) {
                        if (mFilteredAutoRecordBadSQIAudioPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mFilteredAutoRecordBadSQIAudioPrefixer.size() + " filtered PCG samples from bad SQI");
                            tempArray = new byte[mFilteredAutoRecordBadSQIAudioPrefixer.size()];
                            for (int i = 0; i < mFilteredAutoRecordBadSQIAudioPrefixer.size(); i++) {
                                tempArray[i] = (byte) mFilteredAutoRecordBadSQIAudioPrefixer.get(i);
                            }

                            filteredAudioBytes = new byte[filteredStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, filteredAudioBytes, 0, tempArray.length);
                            System.arraycopy(filteredStreamBytes, 0, filteredAudioBytes, tempArray.length, filteredStreamBytes.length);
                        }
                    }

                    if (mFilteredAutoRecordBadSQIECGPrefixer != null) {
                        if (mFilteredAutoRecordBadSQIECGPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mFilteredAutoRecordBadSQIECGPrefixer.size() + " filtered ECG samples from bad SQI");
                            tempArray = new byte[mFilteredAutoRecordBadSQIECGPrefixer.size()];

                            for (int i = 0; i < mFilteredAutoRecordBadSQIECGPrefixer.size(); i++) {
                                tempArray[i] = (byte) mFilteredAutoRecordBadSQIECGPrefixer.get(i);
                            }

                            filteredECGBytes = new byte[filteredEcgStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, filteredECGBytes, 0, tempArray.length);
                            System.arraycopy(filteredEcgStreamBytes, 0, filteredECGBytes, tempArray.length, filteredEcgStreamBytes.length);
                        }
                    }

                    if (mUnfilteredAutoRecordBadSQIAudioPrefixer != null) {
                        if (mUnfilteredAutoRecordBadSQIAudioPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mUnfilteredAutoRecordBadSQIAudioPrefixer.size() + " unfiltered PCG samples from bad SQI");
                            tempArray = new byte[mUnfilteredAutoRecordBadSQIAudioPrefixer.size()];
                            for (int i = 0; i < mUnfilteredAutoRecordBadSQIAudioPrefixer.size(); i++) {
                                tempArray[i] = (byte) mUnfilteredAutoRecordBadSQIAudioPrefixer.get(i);
                            }

                            unfilteredAudioBytes = new byte[unfilteredStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, unfilteredAudioBytes, 0, tempArray.length);
                            System.arraycopy(unfilteredStreamBytes, 0, unfilteredAudioBytes, tempArray.length, unfilteredStreamBytes.length);
                        }
                    }

                    if (mUnfilteredAutoRecordBadSQIECGPrefixer != null) {
                        if (mUnfilteredAutoRecordBadSQIECGPrefixer.size() > 0) {
                            shouldClearPrefixers = true;
                            Log.d(EDLibCore.TAG, "prefixing " + mUnfilteredAutoRecordBadSQIECGPrefixer.size() + " unfiltered ECG samples from bad SQI");
                            tempArray = new byte[mUnfilteredAutoRecordBadSQIECGPrefixer.size()];

                            for (int i = 0; i < mUnfilteredAutoRecordBadSQIECGPrefixer.size(); i++) {
                                tempArray[i] = (byte) mUnfilteredAutoRecordBadSQIECGPrefixer.get(i);
                            }

                            unfilteredECGBytes = new byte[unfilteredEcgStreamBytes.length + tempArray.length];
                            System.arraycopy(tempArray, 0, unfilteredECGBytes, 0, tempArray.length);
                            System.arraycopy(unfilteredEcgStreamBytes, 0, unfilteredECGBytes, tempArray.length, unfilteredEcgStreamBytes.length);
                        }
                    }

                    if (shouldClearPrefixers) {
                        clearAutoRecordPrefixers();
                    }
                    break;
                default:
                    break;
            }
        }

        // The chunk is written whether or not prefixing is active.
        if (this.recordingManager != null) {
            this.recordingManager.writeBytes(filteredAudioBytes, filteredECGBytes, unfilteredAudioBytes, unfilteredECGBytes, mUnfilteredAudioBuffer, mUnfilteredECGBuffer);
        }
    }

    /**
     * Method to determine, based on the encoded packet, whether it's a codec reset response. (HINT: The MSB of the incoming byte will be set).
     *
     * @param encodedPacket The encoded packet to inspect
     * @return Boolean indicating whether this packet is a codec reset response
     */
    boolean isCodecResetResponse(byte encodedPacket[]) {

        // An empty packet is never a reset response.
        if (encodedPacket.length == 0) {
            return false;
        }

        // Bit 8 as the MSB of the first byte represents whether or not this is a codec reset response (0b10000000)
        return ((encodedPacket[0] & 0x80) != 0);
    }

    /**
     * Method to create a codec reset packet ready for encoding
     *
     * @param sequenceNumber Sequence number to encode into the codec reset packet
     * @return The actual codec reset packet
     */
    public byte[] createCodecResetPacket(byte sequenceNumber) {

        // The base version returns null and only records the time. An override has to keep that
        // timestamp, because the resend limit in processPacket reads it.
        byte[] codecResetPacket = null;

        // Cache the time at which we create the Codec reset packet
        this.lastCodecResetPacketCreatedTimeInMillis = System.currentTimeMillis();

        return codecResetPacket;
    }

    /**
     * Method to get the packet gain to be applied to received audio samples
     * @return Gain as an int
     */
    public int getPacketAudioGain() {
        // This gain multiplies each decoded audio sample before filtering, so 0 silences filtered
        // audio unless a subclass overrides it.
        return 0;
    }

    /**
     * Method to get the packet gain to be applied to received ECG samples
     * @return Gain as a float
     */
    public float getPacketECGGain() {
        return 1.6f; // ECG Gain has a constant value of 1.6
    }
}
