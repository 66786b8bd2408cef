/*
 * Wraps an OverlayLayer of layer type 1 that stores signatures and their certificate metadata as
 * descriptors, converting in both directions. The constructor taking a Signature builds a new
 * layer and writes nine descriptors, with dates rendered as yyyyMMdd strings. The constructor
 * taking an OverlayLayer adopts an existing layer as is. getSignature later reads descriptors back
 * by position, parses the date strings with the same pattern and copies the values onto the stored
 * overlay object, while the count and the up-to-date state come straight from the layer.
 */
package de.ralvilor.shared.archiv.signatures;

import com.sytavia.blueline.BlueLineException;
import com.sytavia.blueline.signature.ISignature;

import de.ralvilor.shared.archiv.ArchivDescriptor;
import de.ralvilor.shared.archiv.OverlayLayerDescription;
import de.ralvilor.shared.archiv.annotation.OverlayLayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;

public class SignatureContainer implements ISignatureContainer {

	/**
	 * Layer type that both constructors stamp onto the layer they keep.
	 */
	public final static int				OVERLAY_LAYERTYP_SIGNATURE			    = 1;

	public final static String      CREATION_DATE_SIGNATURE_ID          = "K0157";
	public final static String      SUBJECT_NAME_ID                     = "D0158";
	public final static String      SERIAL_NUMBER_ID                    = "D0159";
	public final static String      ISSUER_NAME_ID                      = "D0160";
	public final static String      CERTIFICATION_VALID_FROM_ID         = "D0161";
	public final static String      CERTIFICATION_VALID_TO_ID           = "D0162";
    public final static String      SIGNATURE_HASH_ALGORITHM            = "D0195";
    public final static String      CERT_SIGNATURE_ALGORITHM            = "D0196";
    public final static String      CERT_SIGNATURE_ALGORITHM_INFO       = "D0197";
	
	/**
	 * Pattern shared by writing and reading; it keeps only the day, so a time of day is lost on a
	 * round trip and parses back as midnight.
	 */
	public final static String			DATE_FORMAT									    = "yyyyMMdd";
	
	/**
	 * Backing layer that every accessor delegates to; getOvll returns this same instance rather
	 * than a copy.
	 */
	protected OverlayLayer			ovllCont; 

	
	private transient Logger		logger											= Logger
																									.getLogger("blueline.archiv.signatur");

    public SignatureContainer(Signature sig) {

        // The layer is built from sig, then its description receives one descriptor per metadata
        // field through filterKey.
        ovllCont = new OverlayLayer(sig);
        ovllCont.setLayerType(OVERLAY_LAYERTYP_SIGNATURE);

        OverlayLayerDescription ovlld = ovllCont.getOverlayLayerDesc();
        // A new formatter per call means no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        // Dates become eight digits, year then month then day; the three date getters must return
        // non-null values for format to succeed.
        ovlld.filterKey(new ArchivDescriptor(CREATION_DATE_SIGNATURE_ID, formatter.format(sig.getCreationDate())));
        ovlld.filterKey(new ArchivDescriptor(SUBJECT_NAME_ID, sig.getSubjectName()));
        ovlld.filterKey(new ArchivDescriptor(SERIAL_NUMBER_ID, sig.getSerialNumber()));
        ovlld.filterKey(new ArchivDescriptor(ISSUER_NAME_ID, sig.getIssuerName()));
        ovlld.filterKey(new ArchivDescriptor(CERTIFICATION_VALID_FROM_ID, formatter.format(sig.getCertificationValidFrom())));
        ovlld.filterKey(new ArchivDescriptor(CERTIFICATION_VALID_TO_ID, formatter.format(sig.getCertificationValidTo())));
        ovlld.filterKey(new ArchivDescriptor(SIGNATURE_HASH_ALGORITHM, sig.getHashAlgorithm()));
        ovlld.filterKey(new ArchivDescriptor(CERT_SIGNATURE_ALGORITHM, sig.getSignatureAlgorithm()));
        ovlld.filterKey(new ArchivDescriptor(CERT_SIGNATURE_ALGORITHM_INFO, sig.getSignatureAlgorithmInfo()));

    }

    public SignatureContainer(OverlayLayer ovll) {
        // The caller's layer itself is changed: its type is overwritten with the signature type
        // before it is kept.
        ovll.setLayerType(OVERLAY_LAYERTYP_SIGNATURE);
        ovllCont = ovll;
    }

    /**
     * Returns the overlay at sigNum after refreshing its fields from the layer description, or
     * null if the layer returns no overlay there.
     */
    public ISignature getSignature(int sigNum) throws BlueLineException {

		// The cast assumes every overlay in this layer implements ISignature.
		ISignature signature = (ISignature) ovllCont.getOverlay(sigNum);

        if (signature != null) {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
            OverlayLayerDescription ovlldesc = ovllCont.getOverlayLayerDesc();

            String cvf = null;
            try {
                // Descriptors are read by fixed position rather than through the ID constants, and
                // only the first string value is used.
                cvf = ovlldesc.getDescriptor(11).getStringValues()[0];
                signature.setCertificationValidFrom(formatter.parse(cvf));
            } catch (ParseException e){
                logger.error("Wrong Dateformat for CERTIFICATION_VALID_FROM:" + cvf);
                throw new BlueLineException("Wrong Dateformat for CERTIFICATION_VALID_FROM:" + cvf);
            }

            String cvt = null;
            try {
                cvt = ovlldesc.getDescriptor(12).getStringValues()[0];
                signature.setCertificationValidTo(formatter.parse(cvt));
            } catch (ParseException e){
                logger.error("Wrong Dateformat for CERTIFICATION_VALID_TO:" + cvt);
                throw new BlueLineException("Wrong Dateformat for CERTIFICATION_VALID_TO:" + cvt);
            }

            String cds = null;
            try {
                cds = ovlldesc.getDescriptor(7).getStringValues()[0];
                signature.setCreationDate(formatter.parse(cds));
            } catch (ParseException e){
                logger.error("Wrong Dateformat for CREATION_DATE_SIGNATURE:" + cds);
                throw new BlueLineException("Wrong Dateformat for CREATION_DATE_SIGNATURE:" + cds);
            }

            // The text fields are copied as they are, so no parsing can fail here.
            signature.setIssuerName(ovlldesc.getDescriptor(10).getStringValues()[0]);
            signature.setSerialNumber(ovlldesc.getDescriptor(9).getStringValues()[0]);
            signature.setSubjectName(ovlldesc.getDescriptor(8).getStringValues()[0]);
            signature.setHashAlgorithm(ovlldesc.getDescriptor(17).getStringValues()[0]);
            signature.setSignatureAlgorithm(ovlldesc.getDescriptor(18).getStringValues()[0]);
            signature.setSignatureAlgorithmInfo(ovlldesc.getDescriptor(19).getStringValues()[0]);
        }

		return signature;
	}

	public int getSignatureCount() {

		return ovllCont.getOverlayCount();
	}

	public boolean isUp2Date() {

		return ovllCont.isUp2Date();
	}

	public OverlayLayer getOvll() {
		return ovllCont;
	}

}
