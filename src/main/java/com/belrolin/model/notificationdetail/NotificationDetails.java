package com.belrolin.model.notificationdetail;

import com.belrolin.model.donationHistoryDetail.DonationDetail;

/**
 * A notification's request details: the server answers them with the same keys as a donation's
 * details, so this is a DonationDetail.
 */
public class NotificationDetails extends DonationDetail {
}
