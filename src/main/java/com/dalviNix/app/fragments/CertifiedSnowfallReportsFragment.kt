/*
 * Shows the snowfall reports for one chosen date in a list and lets the user open or email a
 * certification PDF for any item. On view creation it loads the available dates, shows the first
 * one and loads its reports; the calendar dialog, given those dates, lets the user pick another. A
 * view or email tap fetches a PDF link, stores the link and a mail flag in fields, then starts a
 * DownloadTask once storage permission is granted. The download result comes back through
 * onPdfLoadedSuccess, which opens a viewer or an email chooser. Every network call shows the
 * progress bar first and hides it in both its success and failure callbacks.
 */
package com.dalviNix.app.fragments

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import com.dalviNix.app.R
import com.dalviNix.app.base.BaseFragment
import com.dalviNix.app.base.networkProblems
import com.dalviNix.app.dialog.CalendarDialogFragment
import com.dalviNix.app.helpers.CertificationItemListener
import com.dalviNix.app.helpers.DateUtil
import com.dalviNix.app.helpers.DownloadTask
import com.dalviNix.app.helpers.SnowfallReportsAdapter
import com.dalviNix.app.models.RepositoryObserver
import com.dalviNix.app.models.UserModel
import com.dalviNix.app.network.SnowfallReportsLayer
import kotlinx.android.synthetic.main.fragment_snowfall_reports.*
import java.io.File

class CertifiedSnowfallReportsFragment : BaseFragment(), RepositoryObserver,
    CalendarDialogFragment.OnDateSelectedListener,
    CertificationItemListener, OnPdfLoadedListener {
    /**
     * Set by both click handlers before savePdf runs, because onRequestPermissionsResult reads it
     * to retry the download after the user grants access.
     */
    private lateinit var pdfLink: String
    /**
     * Chooses where the downloaded file goes: false opens a viewer, true opens an email chooser.
     * It is passed into DownloadTask and returned through onPdfLoadedSuccess.
     */
    private var isAttachedToMail = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_snowfall_reports, container, false)
    }

    private val userModel = UserModel.getInstance()
    private val snowfallReportsService = SnowfallReportsLayer()
    /**
     * Created with no items; rows are filled by updateItems in getSnowfallReports, and taps on a
     * row reach this fragment through setOnCertificationItemListener.
     */
    val snowfallAdapter = SnowfallReportsAdapter(null)
    /**
     * Kept as one instance so the activeDates set after loading dates still apply each time the
     * calendar is opened.
     */
    val calendarDialogFragment = CalendarDialogFragment()

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        UserModel.getInstance().registerObserver(this)
        initRecyclerView()
        initViews()
        getSnowfallReportsDates()
    }

    override fun onResume() {
        super.onResume()
        userModel.registerObserver(this)
    }

    override fun onStop() {
        super.onStop()
        userModel.removeObserver(this)
    }

    override fun onDetach() {
        super.onDetach()
        userModel.removeObserver(this)
    }

    override fun onUserDataChanged(userData: UserModel) {

    }

    /**
     * Called by the calendar dialog. The label is updated before the reports for that date are
     * requested.
     */
    override fun onDateSelected(date: String) {
        currentDateTextView.text = DateUtil.getFormattedDate(this.activity, date)
        getSnowfallReports(date)
    }

    /**
     * Same flow as onEmailCertificationClicked except that the mail flag is false, so the file is
     * shown in a viewer.
     */
    override fun onViewCertificationClicked(date: String, zipCode: String) {
        showProgressBar()
        snowfallReportsService.getSnowfallReportPdfLink(date, zipCode, {
            safety {
                hideProgressBar()
                pdfLink = it.filePath
                isAttachedToMail = false
                savePdf(it.filePath)
            }
        }, {
            safety {
                hideProgressBar()
                networkProblems()
            }
        })
    }

    override fun onEmailCertificationClicked(date: String, zipCode: String) {
        showProgressBar()
        snowfallReportsService.getSnowfallReportPdfLink(date, zipCode, {
            safety {
                hideProgressBar()
                pdfLink = it.filePath
                isAttachedToMail = true
                savePdf(it.filePath)
            }
        }, {
            safety {
                hideProgressBar()
                networkProblems()
            }
        })
    }

    /**
     * The flag comes back from the download rather than from the field, so each download is routed
     * by the choice made when it started.
     */
    override fun onPdfLoadedSuccess(fileName: String, isAttachedToMail: Boolean) {
        if (!isAttachedToMail) {
            showPdf(fileName)
        } else {
            attachPdfToMail(fileName)
        }
    }

    override fun onPdfLoadedError() {
        Snackbar.make(currentDateTextView, getString(R.string.error_pdf_not_loaded), Snackbar.LENGTH_SHORT).show()
    }

    private fun initRecyclerView() {
        snowfallReportsRecyclerView.layoutManager =
            LinearLayoutManager(activity)
        snowfallAdapter.setOnCertificationItemListener(this)
        snowfallReportsRecyclerView.adapter = snowfallAdapter
    }

    private fun initViews() {
        currentDateTextView.setOnClickListener { openCalendar() }
        calendarDialogFragment.onDateSelectedListener = this
    }


    private fun getSnowfallReportsDates() {
        showProgressBar()
        snowfallReportsService.getSnowfallReportsDates({
            safety {
                hideProgressBar()
                // With no dates, placeholders replace the date label. These assignments run after
                // hideProgressBar has made the label visible, so the label ends up hidden.
                if (it.dates.isEmpty()) {
                    placeholderTextView.visibility = View.VISIBLE
                    placeholderImageView.visibility = View.VISIBLE
                    currentDateTextView.visibility = View.GONE
                } else {
                    placeholderTextView.visibility = View.GONE
                    placeholderImageView.visibility = View.GONE
                    currentDateTextView.visibility = View.VISIBLE
                    // The first date in the returned list is the default. The calendar is limited
                    // to the returned dates, and the label shows the formatted first date.
                    getSnowfallReports(it.dates.first())
                    calendarDialogFragment.activeDates = it.dates
                    currentDateTextView.text = DateUtil.getFormattedDate(this.activity, it.dates.first())
                }
            }
        }, {
            safety {
                hideProgressBar()
                networkProblems()
            }
        })
    }


    fun getSnowfallReports(date: String) {
        showProgressBar()
        snowfallReportsService.getSnowfallReports(date, {
            safety {
                hideProgressBar()
                snowfallAdapter.updateItems(it)
            }


        }, {
            safety {
                hideProgressBar()
                networkProblems()
            }
        })
    }

    // Downloads the PDF, asking for storage permission first when it is missing
    fun savePdf(link: String) {
        // Request code 1 links this request to the branch in onRequestPermissionsResult. Below
        // Android M no request is made and no download starts here.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), 1)
            }
        } else {
            DownloadTask(activity, link, isAttachedToMail, this)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>?, grantResults: IntArray?) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is handled. The download restarts only if the first result in the
        // array, the write permission, was granted.
        when (requestCode) {
            1 ->
                if (grantResults!!.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    DownloadTask(activity, pdfLink, isAttachedToMail, this)
                }
        }
    }

    private fun showPdf(fileName: String) {
        // Reads the file from the truewx folder under external storage, the same path that
        // attachPdfToMail uses.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/truewx/$fileName")
        val map = MimeTypeMap.getSingleton()
        // Takes the text after the last dot. For "report.pdf", lastIndexOf gives 6 and
        // substring(7) is "pdf". If the name has no dot, lastIndexOf gives -1, so the whole name
        // is used.
        val ext = file.name.substring(file.name.lastIndexOf(".") + 1)
        val type = map.getMimeTypeFromExtension(ext)
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            // From Android N a content URI from the FileProvider, together with the read-grant
            // flag, replaces the file URI used on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION;
                intent.setDataAndType(
                    FileProvider.getUriForFile(context, "com.dalviNix.app.provider", file), type)
            } else {
                intent.setDataAndType(Uri.fromFile(file), type)
            }
            // If no installed app can handle the intent, ActivityNotFoundException is thrown here
            // and a toast is shown instead.
            startActivityForResult(intent, 1)
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(activity, "No activity found to open this attachment.", Toast.LENGTH_LONG).show()
        }

    }

    private fun attachPdfToMail(fileName: String) {
        try {

            val file = File(Environment.getExternalStorageDirectory().toString() + "/truewx/$fileName")
            val email = Intent(android.content.Intent.ACTION_SEND)
            // The MIME type is fixed here, not derived from the extension as in showPdf.
            email.type = "application/pdf"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                email.putExtra(
                    Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(context, "com.dalviNix.app.provider", file)
                )
            } else {
                email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
            }
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(email, "Sending email..."))
        } catch (e: Throwable) {
            Snackbar.make(currentDateTextView, getString(R.string.error_pdf_not_loaded), Snackbar.LENGTH_SHORT).show()
        }
    }

    private fun openCalendar() {
        calendarDialogFragment.show(fragmentManager, null)
    }

    /**
     * Hides the date label and the list while a request runs; hideProgressBar restores both.
     */
    private fun showProgressBar() {
        snowfallReportsProgressBar.visibility = View.VISIBLE
        currentDateTextView.visibility = View.GONE
        snowfallReportsRecyclerView.visibility = View.GONE
    }

    fun hideProgressBar() {
        snowfallReportsProgressBar.visibility = View.GONE
        currentDateTextView.visibility = View.VISIBLE
        snowfallReportsRecyclerView.visibility = View.VISIBLE
    }
}
