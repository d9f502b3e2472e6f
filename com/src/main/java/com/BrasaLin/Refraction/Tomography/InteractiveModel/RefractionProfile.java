package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionHelper;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Tools.Strokes;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.RandomAccessFile;

/**
 * 초동 곡선 (travel-time curve) 하나를 다루는 클래스.
 *
 * <p>관측된 (오프셋, 초동) 점들을 보관하고 바이너리 파일로 read/write 하며,
 * {@link #buildLayers()} 로 수평 다층 모델을 추정한 뒤 깊이별 속도 테이블과
 * 토모그래피 격자에서 계산한 주시를 Java2D 로 그린다.</p>
 */
public class RefractionProfile implements Drawable
   {
   /** 켜져 있으면 addPoint / compute / buildTable / buildLayers 등에서 콘솔에 진행 상황을 출력한다. */
   public boolean verbose = true;     // shall we write alert messages during computation?

   /** 파일에 함께 저장되는 x/y 좌표. */
   public double offsetX, offsetY;

   /** 파일에 함께 저장되는 값. */
   public double depthOffset;

   public int segmentCount;
   /** Screen y of the node marker, set when a TomographyModel draws it (segmentCount holds its screen x) */
   public int kind;

   public int layerType;

   /**
    * drawRays 에서 applyCorrection 이 켜져 있을 때 주시를 줄이는 (reduction) 데 쓰는 속도.
    */
   public double referenceVelocity;                   // in m/s
   public boolean applyCorrection = false;

   /** 측정된 오프셋 배열 (m) — addPoint 로 추가된다. */
   protected double[] distances;                    // measured distances
   /** 해당 오프셋에서의 관측 초동 (s) — 입력 단위는 ms, 저장은 s. */
   protected double[] times;                        // measured travel times
   /** distances / times 실제 유효 길이 (배열은 100 으로 고정 할당, 이건 사용 인덱스). */
   protected int pointCount;
   /** compute() 가 성공적으로 끝났는지 — drawRays 가 확인한다. */
   protected boolean computed;                      // has been the computation ended?

   /** drawRays 용: 각 ray 의 오프셋 축 좌표. rayTimes 와 1:1 대응. */
   protected double[] rayParams;         // ray parameter values
   /** 해당 오프셋에서 격자로 계산한 주시. */
   protected double[] rayTimes;          // corresponding travel times
   /** compute() 가 만드는 토모그래피 격자. */
   protected TomographyGrid grid;                // tomography grid

   /** travelTable 이 만들어졌는지. */
   protected boolean tableBuilt;                    // travel table built ?
   /** 층 모델에서 샘플한 뒤 smoothing 한 깊이별 속도 테이블. */
   protected double[] travelTable;           // velocity versus depth index
   /** smoothing 용 버퍼. */
   protected double[] smoothBuffer;
   /** travelTable 이 덮는 깊이 범위 (최심 층 하면 + 200 m). */
   protected double maxDistance;
   /** travelTable 의 depth 축 step (= maxDistance / (travelTable.length-1)). */
   protected double tableStep;                      // step along the axis

   /**
    * buildLayers 성공 플래그 — velocityAt / drawXY 가 이게 false 면 의미있는 출력을 못 함.
    */
   protected boolean valid;
   /** validity 잃은 이유를 사용자에게 알릴 한 줄 문자열 — getStatus 로 노출. */
   protected String status;
   /** 마지막 층의 인덱스 = layerCount-1 (즉 velocities[lastIndex] 가 최심 속도). */
   protected int lastIndex;
   /** 각 층의 속도 (m/s). velocities[i] = i 번째 층 속도, 최심이 lastIndex 에. */
   protected double[] velocities;     // one velocity per layer
   /** 각 층 굴절파의 intercept time 절반 (s). */
   protected double[] interceptTimes; // one intercept time per layer
   /** 각 층의 두께 (m). */
   protected double[] thicknesses;    // 각 층 두께
   /** 각 층의 상면 깊이 (m). layerTops[0] = 0. */
   protected double[] layerTops;      // 각 층 상면
   /** 각 층의 하면 깊이 (m). */
   protected double[] layerBottoms;   // 각 층 하면

   public Color color;

   public static int EVENT_RAYS = 1000, EVENT_LAYERS = 2000,
      EVENT_CURVE = 2001;

   private static final String[] STRINGS;

   // 문자열 테이블을 해독한다.
   static
      {
      String[] decoded = new String[12];
      int count = 0;
      String encoded = "";
      int encodedLength = ""
            .length();
      char chunkLength = '!';
      int position = -1;
      if (encoded.isEmpty()) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
      nextChunk:
      while (true)
         {
         int key = 107;
         position++;
         String chunk = encoded.substring(position, position + chunkLength);
         int mode = -1;
         while (true)
            {
            char[] chars = chunk.toCharArray();
            int index = 0;
            while (true)
               {
               if (chars.length <= index)
                  {
                  String text = new String(chars).intern();
                  switch (mode)
                     {
                     case 0:
                        decoded[count++] = text;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           break;
                           }
                        STRINGS = decoded;
                        break nextChunk;
                     default:
                        decoded[count++] = text;
                        if ((position += chunkLength) < encodedLength)
                           {
                           chunkLength = encoded.charAt(position);
                           continue nextChunk;
                           }
                        encoded = "";
                        encodedLength = ""
                              .length();
                        chunkLength = '\'';
                        position = -1;
                        break;
                     }
                  key = 107;
                  position++;
                  chunk = encoded.substring(position, position + chunkLength);
                  mode = 0;
                  break;
                  }
               int salt;
               switch (index % 7)
                  {
                  case 0:
                     salt = 114;
                     break;
                  case 1:
                     salt = 73;
                     break;
                  case 2:
                     salt = 119;
                     break;
                  case 3:
                     salt = 89;
                     break;
                  case 4:
                     salt = 108;
                     break;
                  case 5:
                     salt = 60;
                     break;
                  default:
                     salt = 42;
                     break;
                  }
               chars[index] = (char) (chars[index] ^ (key ^ salt));
               index++;
               }
            }
         }
      }

   /**
    * 빈 초동 모델을 만든다 — 호출자가 직접 {@link #addPoint(double, double)} 로
    * 관측점을 채워 넣는 편집 시나리오.
    */
   public RefractionProfile()
      {
      super();
      // 기본 참조 속도 5000 m/s.
      referenceVelocity = 5000.;
      // 관측점 저장 배열은 100 으로 고정 할당 — addPoint 가 100 넘으면 무시.
      distances = new double[100];
      times = new double[100];
      // pointCount/velocities 등 각종 계산 중간 배열은 고정 크기. 실제 의미 있는 데이터는
      // 앞에서 pointCount 개까지만.
      pointCount = 0;
      computed = false;  // 아직 tomography 계산 안 됨
      rayParams = new double[60];
      rayTimes = new double[60];
      valid = false;     // 층서 모델 구축 전이라 미정
      travelTable = new double[500];
      smoothBuffer = new double[500];
      tableBuilt = false;
      status = "";
      velocities = new double[100];
      interceptTimes = new double[100];
      thicknesses = new double[100];
      layerTops = new double[100];
      layerBottoms = new double[100];
      color = Color.blue;
      }

   /**
    * 바이너리 파일에서 초동 하나를 읽어와 RefractionProfile 을 복원한다.
    * 포맷은 아래 {@link #writeTo} 와 쌍.
    * @param rf 열린 RandomAccessFile — 파일 자체는 호출자가 닫는다.
    */
   public RefractionProfile(RandomAccessFile rf) throws Exception
      {
      boolean guard = TomographyModel.getGuard();
      referenceVelocity = 5000.;
      distances = new double[100];
      times = new double[100];
      pointCount = 0;
      computed = false;
      rayParams = new double[60];
      rayTimes = new double[60];
      tableBuilt = false;
      travelTable = new double[500];
      smoothBuffer = new double[500];
      valid = false;
      status = "";
      velocities = new double[100];
      interceptTimes = new double[100];
      thicknesses = new double[100];
      layerTops = new double[100];
      layerBottoms = new double[100];
      color = Color.blue;
      try
         {
         int fileType = rf.readInt();
         try {
         if (fileType != 10293839)
            throw new Exception(STRINGS[8]);
         } catch (Exception eh2) { throw wrapException(eh2); }

         int theRecord = rf.readInt();
         if (theRecord != 1000)
            throw new Exception(STRINGS[6]);

         offsetX = rf.readDouble();
         offsetY = rf.readDouble();
         depthOffset = rf.readDouble();

         pointCount = rf.readInt();
         int index = 0;
         do
            {
            if (index >= pointCount)
               break;
            distances[index] = rf.readDouble();
            times[index] = rf.readDouble();
            index++;
            } while (!guard); // end loop
         } // end try
      catch (Exception e)
         { ExceptionMonitor.add(e); throw e; }
      try {
      if (RefractionHelper.current() == null)
         return;
      }
      catch (Exception e) { throw wrapException(e); }
      TomographyModel.setGuard(!guard);
      } // end RefractionProfile(RandomAccessFile)

   /** Estimates the layers from the points (see buildLayers) */
   public void computeBounds() { buildLayers(); }

   public boolean hasPoints() { return pointCount > 0; }

   /** Traces the rays of the layered model again (see compute) */
   public void update() { compute(); }

   public int getPointCount()
      {
      return pointCount;
      } // end getPointCount

   public void clearPoints()
      {
      pointCount = 0;
      } // end clearPoints

   /** 관측점 하나를 추가한다 — time 은 ms 로 받아 s 로 저장한다. 배열이 가득 차면 무시. */
   public void addPoint(double distance, double time)
      {
      try
         {
         try {
         if (verbose)
            System.out.println(STRINGS[2]);
         }
         catch (Exception e) { throw wrapException(e); }
         computed = false;
         valid = false;
         status = STRINGS[3];
         if (pointCount >= distances.length)
            return;
         distances[pointCount] = distance;
         times[pointCount] = 0.001 * time;
         pointCount++;
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end addPoint

   /**
    * 현재 초동을 바이너리로 직렬화한다. 포맷 상세:
    * <pre>
    *   int magic (10293839)   ← 파일 식별용
    *   int version (1000)     ← 포맷 버전
    *   double offsetX, offsetY, depthOffset
    *   int pointCount
    *   pointCount × (double distance, double time)
    * </pre>
    */
   public void writeTo(RandomAccessFile fs)
      {
      boolean b = TomographyModel.getGuard();
      try
         {
         int fileType = 10293839, theRecord = 1000;
         fs.writeInt(fileType);
         fs.writeInt(theRecord);
         if (theRecord == 1000)
            {
            fs.writeDouble(offsetX);
            fs.writeDouble(offsetY);
            fs.writeDouble(depthOffset);

            fs.writeInt(pointCount);
            int index = 0;
            while (index < pointCount)
               {
               try {
               fs.writeDouble(distances[index]);
               fs.writeDouble(times[index]);
               index++;
               if (b) return;
               if (!b)
                  ;
               }
               catch (Exception e) { throw wrapException(e); }
               } // end loop
            } // end if Version 1000
         }
      catch (Exception e) { ExceptionMonitor.add(e); }
      } // end writeTo

   /**
    * travelTable 의 깊이별 속도로 토모그래피 격자를 채우고, 오프셋마다 격자에서 계산한
    * 주시를 rayParams/rayTimes 에 넣는다.
    */
   public void compute()
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         computed = false;
         if (verbose)
            System.out.println(STRINGS[5]);
         if (!guard)
            return;

         if (!tableBuilt)
            return;                           // buildTable must be invoked first

         double horizontalRange = 1.50 * distances[pointCount - 1];
         double verticalRange = maxDistance;                         // 깊이 범위
         int depthNodes = 200;                                       // 깊이 격자 개수
         double dNode = verticalRange / depthNodes;                  // 깊이 단계 (m/node)
         // tomography grid step 은 최소 2 m.
         dNode = Math.max(dNode, 2.0);
         int depthDivisions = 1 + (int) (verticalRange / dNode);     // 깊이 격자 노드 개수
         int horizontalDivisions = 10 + (int) (horizontalRange / dNode);

         if (horizontalDivisions < 10 || depthDivisions < 2)
            return;

         double range = (depthDivisions - 1) * dNode;
         double horizontalShift = -range;

         grid = new TomographyGrid(dNode, horizontalShift, depthDivisions,
               horizontalDivisions);
         double[] z = new double[depthDivisions];    // velocity per depth node
         double[] temp = new double[depthDivisions]; //  temporary storage

         double horizontal;
         int indexA;

         // 깊이 0 ~ range 의 속도를 격자 노드마다 travelTable 에서 읽는다.
         indexA = 0;
         while (true)
            {
            if (indexA < depthDivisions)
               {
               horizontal = horizontalShift + indexA * dNode;
               double depth = -horizontal;
               double t = 1.0 * lookupTravelTime(depth);
               try {
               z[indexA] = t;
               indexA++;
               if (!guard)
                  break;
               if (guard)
                  continue;
               }
               catch (Exception e) { throw wrapException(e); }
               }
            indexA = 1;
            break;
            } // end loop

         // 3점 이동평균 한 번
         int pass = indexA;
         while (true)
            {
            if (pass > 1)
               break;
            if (!guard)
               break;
            int index = 0;
            while (true)
               {
               if (index < depthDivisions)
                  {
                  try {
                  temp[index] = z[index];
                  index++;
                  if (guard)
                     continue;
                  }
                  catch (Exception e) { throw wrapException(e); }
                  }
               else
                  index = 1;
               break;
               } // end loop
            try {
            while (true)
               {
               if (index >= depthDivisions - 1)
                  break;
               z[index] = (temp[index - 1] + temp[index] + temp[index + 1]) / 3.0;
               index++;
               if (!guard)
                  break;
               } // end loop
            }
            catch (Exception e) { throw wrapException(e); }
            if (!guard)
               break;
            pass++;
            } // end loop

         indexA = 0;
         while (true)
            {
            if (indexA < depthDivisions)
               {
               double value = z[indexA];
               if (!guard)
                  break;
               int index = 0;
               while (true)
                  {
                  if (index < horizontalDivisions)
                     {
                     try {
                     grid.slowness[index][indexA] = (float) (1000.0 / value);
                     index++;
                     if (!guard)
                        break;
                     if (guard)
                        continue;
                     }
                     catch (Exception e) { throw wrapException(e); }
                     }
                  indexA++;
                  break;
                  } // end loop
               if (guard)
                  continue;
               }
            grid.lastColumn = horizontalDivisions - 1;
            grid.setSource(-0.009999999776482582);
            break;
            } // end loop

         indexA = 0;
         while (indexA < rayParams.length)
            {
            double parameter = (indexA + 1) * horizontalRange / rayParams.length;

            try {
            grid.setReceiver((float) parameter);

            grid.trace(-0.10000000149011612, 100.0f);

            rayTimes[indexA] = grid.travelTime;
            rayParams[indexA] = parameter;
            indexA++;
            if (!guard)
               return;
            if (guard)
               continue;
            }
            catch (Exception e) { throw wrapException(e); }
            break;
            } // end loop
         computed = true;
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end compute

   /** travelTable 에서 주어진 깊이 (m) 의 속도를 찾는다 — 보간 없이 가장 가까운 위쪽 칸. */
   public double lookupTravelTime(double distance)
         throws Exception
      {
      try
         {
         try {
         if (!tableBuilt)
            throw new Exception(STRINGS[4]);
         }
         catch (Exception e) { throw wrapException(e); }

         if (distance <= 0)
            return travelTable[0];

         int step = 1 + (int) (distance / tableStep);
         step = Math.max(step, 0);
         step = Math.min(step, travelTable.length - 1);

         return travelTable[step];
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); throw e; }
      } // end lookupTravelTime

   /** 층서 모델로부터 연속 속도 (velocityAt) 를 0~범위까지 travelTable[] 에 채워 넣는다. 20 회 smoothing 후 tableBuilt = true. */
   protected void buildTable()
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         if (verbose)
            System.out.println(STRINGS[0]);

         tableBuilt = false;
         if (!valid)
            return;

         // 최심 층 하면보다 200 m 깊은 곳까지
         maxDistance = layerBottoms[lastIndex] + 200.0;
         tableStep = maxDistance / (travelTable.length - 1);

         int index = 0;
         while (index < travelTable.length)
            {
            double value = index * tableStep;
            try {
            travelTable[index] = velocityAt(value);
            index++;
            if (!guard)
               break;
            if (!valid)
               return;
            }
            catch (Exception e) { throw wrapException(e); }
            } // end loop

         // 5점 이동평균을 20 회 반복
         int orbit = 1;
         while (orbit <= 20)
            {
            if (!guard)
               return;
            index = 0;
            while (true)
               {
               if (index < travelTable.length)
                  {
                  try {
                  smoothBuffer[index] = travelTable[index];
                  index++;
                  if (!guard)
                     break;
                  }
                  catch (Exception e) { throw wrapException(e); }
                  }
               else
                  {
                  index = 2;
                  break;
                  }
               } // end loop

            try {
            while (true)                  // x-direction loop
               {
               if (index >= travelTable.length - 2)
                  break;

               travelTable[index] = 0.2 * (smoothBuffer[index - 2]
                     + smoothBuffer[index - 1] + smoothBuffer[index]
                     + smoothBuffer[index + 1] + smoothBuffer[index + 2]);
               index++;
               if (!guard)
                  break;
               } // end loop
            }
            catch (Exception e) { throw wrapException(e); }
            if (!guard)
               break;
            orbit++;
            }

         tableBuilt = true;
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end buildTable

   public boolean isValid()
      {
      return valid;
      } // end isValid

   public String getStatus()
      {
      return status;
      } // end getStatus

   /** 층 모델에서 오프셋 x (m) 의 최초 도달 시간 (ms) 을 계산한다 — 직접파와 각 굴절파 중 최소. */
   public double computeTravelTime(double x)
      {
      boolean station = TomographyModel.getGuard();

      try
         {
         int index = 0;

         // first layer
         double answer = x / velocities[0];

         while (index <= lastIndex)
            {
            double candidate = 2.0 * interceptTimes[index]
                  + x / velocities[index];
            double minimum = Math.min(candidate, answer);
            if (station)
               return minimum;
            answer = minimum;
            index++;
            if (station)
               break;
            } // end loop
         return 1000.0 * answer;     // must be in ms
         }
      catch (Exception e)
         {
         ExceptionMonitor.add(e);
         return 0;
         }
      } // end computeTravelTime

   /** 깊이 (m) 에서의 층 속도 (m/s). 해당하는 층이 없으면 valid 를 끄고 100 을 돌려준다. */
   public double velocityAt(double distance)
         throws Exception                          // used to build a continuous curve
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         try {
         if (!valid)
            {
            throw new Exception(STRINGS[1]);
            }
         }
         catch (Exception e) { throw wrapException(e); }

         if (lastIndex == 0)
            {
            return velocities[0];
            }
         if (distance <= 0)
            return velocities[0];

         if (distance >= layerBottoms[lastIndex])
            return velocities[lastIndex];

         int index = 0;
         while (index <= lastIndex)
            {
            try {
            double observation = distance;
            if (!guard)
               return observation;
            if (observation >= layerTops[index] && distance <= layerBottoms[index])
               return velocities[index];
            }
            catch (Exception e) { throw wrapException(e); }
            index++;
            if (!guard)
               break;
            } // end loop
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); throw e; }
      valid = false;
      return 100;
      } // end velocityAt

   /**
    * 관측된 (distance, time) 으로부터 층서 모델을 피팅한다 — refraction 고전 공식 역산법:
    * <ol>
    *   <li>velocities[i] = Δdist/Δtime — 각 관측 구간 pseudo-velocity</li>
    *   <li>monotonicity 체크 (속도가 증가하지 않으면 모델 불능)</li>
    *   <li>thicknesses[0..n-1] 를 recurrence 로 추정 (toe 교차 시각 → 전 층 합계 + 현재 층 미지수)</li>
    *   <li>layerTops / layerBottoms 누적</li>
    *   <li>buildTable() 로 travelTable 연속 모델 생성</li>
    * </ol>
    */
   public void buildLayers()
      {
      boolean guard = TomographyModel.getGuard();

      try
         {
         if (verbose)
            System.out.println(STRINGS[9]);
         computed = false;
         tableBuilt = false;
         valid = false;
         if (pointCount < 1)
            {
            status = STRINGS[7];
            return;
            }
         lastIndex = pointCount - 1;  // 관측점마다 층 하나

         velocities[0] = distances[0] / times[0];

         if (lastIndex <= 0)          // if LayerCount = 1
            {
            valid = true;
            thicknesses[0] = 200;     // assume this thickness
            layerTops[0] = 0;
            layerBottoms[0] = layerTops[0] + thicknesses[0];

            buildTable();
            return;
            }

         int index = 1;
         while (index <= lastIndex)
            {
            double dx = distances[index] - distances[index - 1];
            double dt = times[index] - times[index - 1];
            double velocity = (double) (dx / dt);
            velocities[index] = velocity;
            if (guard)
               break;
            if (!(velocities[index] < 1.0005 * velocities[index - 1]))
               {
               try {
               index++;
               if (guard)
                  break;
               if (!guard)
                  ;
               }
               catch (Exception e) { throw wrapException(e); }
               }
            else
               {                                //  if impossible
               status = STRINGS[11];
               return;
               }
            } // end loop

         // 첫 층 두께
         thicknesses[0] = 0.5 * distances[0] * (velocities[1] - velocities[0])
               / (Math.sqrt(velocities[1] * velocities[1] - velocities[0]
               * velocities[0]));

         interceptTimes[1] = thicknesses[0]
               * Math.sqrt(velocities[1] * velocities[1] - velocities[0]
               * velocities[0]) / (velocities[1] * velocities[0]);

         layerTops[0] = 0;
         layerBottoms[0] = layerTops[0] + thicknesses[0];

         layerTops[1] = layerBottoms[0];              // top of the next layer
         layerBottoms[1] = 1.1 * layerTops[1];
         thicknesses[1] = layerBottoms[1] - layerTops[1]; // assume an arbitrary thickness

         index = 2;
         while (index <= lastIndex)
            {
            double dx = 2.0 * interceptTimes[index - 1]
                  + distances[index - 1] / velocities[index - 1]
                  - distances[index - 1] / velocities[index];

            double sum = 0;
            if (guard)
               return;
            int index2 = 0;
            while (true)
               {
               if (index2 <= index - 2)
                  {
                  double value = thicknesses[index2]
                        * Math.sqrt(velocities[index] * velocities[index]
                        - velocities[index2] * velocities[index2])
                        / (velocities[index2] * velocities[index]);

                  sum = sum + value;
                  index2++;
                  if (guard)
                     break;
                  if (!guard)
                     ;
                  }
               else
                  break;
               } // end loop
            if (guard)
               continue;

            double divisor = Math.sqrt(velocities[index] * velocities[index]
                  - velocities[index - 1] * velocities[index - 1])
                  / (velocities[index - 1] * velocities[index]);
            try {
            thicknesses[index - 1] = (0.5 * dx - sum) / divisor;

            if (thicknesses[index - 1] < 1)
               thicknesses[index - 1] = 1; // thickness must be at least 1 m
            }
            catch (Exception e) { throw wrapException(e); }
            try {
            if (Double.isNaN(thicknesses[index - 1]) || Double.isInfinite(thicknesses[index - 1]))
               return; // 계산이 발산하면 중단
            }
            catch (Exception e) { throw wrapException(e); }

            interceptTimes[index] = sum + thicknesses[index - 1] * divisor;

            layerBottoms[index - 1] = layerTops[index - 1]
                  + thicknesses[index - 1];     //  limit of current layer

            layerTops[index] = layerBottoms[index - 1];
            layerBottoms[index] = layerTops[index] * 1.2;

            index++;
            if (guard)
               break;
            if (!guard)
               ;
            } // end loop
         valid = true;

         buildTable();
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end buildLayers

   @Override
   public boolean isDirty(int event)
      {
      return false;
      }

   @Override
   public int getStackSize(int event)
      {
      return 0;
      }

   /** event 에 따라 ray / layer / curve 그림으로 분기한다. 층 모델이 유효할 때만 그린다. */
   @Override
   public void draw(DrawContext context, int event)
      {
      try
         {
         if (!valid)
            return;

         if (event == EVENT_RAYS)
            drawRays(context, event);
         else if (event == EVENT_LAYERS)
            drawLayers(context, event);
         else if (event == EVENT_CURVE)
            drawCurve(context, event);
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end drawXY

   public void drawRays(DrawContext context, int event)
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         if (context.pass != 0)
            return;

         try {
         if (!computed)
            {
            if (verbose)
               System.out.println(STRINGS[10]);
            return;
            }
         }
         catch (Exception e) { throw wrapException(e); }

         ViewTransform transformer = context.transform;
         Graphics2D g = context.graphics;

         g.setStroke(Strokes.rayStroke);
         g.setColor(Color.red);

         //  offset 대 주시
         double spm = transformer.getScaleX();                //  x 축 스케일
         double x0 = transformer.getOffsetX();                //  x 축 오프셋
         double spms = transformer.getScaleY();               //  y 축 스케일
         double parameterBase = transformer.getOffsetY();     //  y 축 오프셋

         int index = 1;
         do
            {
            if (index >= rayParams.length)
               return;
            int px1 = (int) (spm * rayParams[index - 1] + x0);
            int px2 = (int) (spm * rayParams[index] + x0);
            double t1 = rayTimes[index - 1];
            double t2 = rayTimes[index];

            try {
            if (!guard)
               return;
            if (applyCorrection)
               {
               t1 = t1 - 1000.0 * rayParams[index - 1] / referenceVelocity;
               t2 = t2 - 1000.0 * rayParams[index] / referenceVelocity;
               }
            }
            catch (Exception e) { throw wrapException(e); }

            int py1 = (int) (spms * t1 + parameterBase);
            int py2 = (int) (spms * t2 + parameterBase);

            g.drawLine(px1, py1, px2, py2);
            index++;
            } while (guard); // end drawing ray diagram
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end drawRays

   public void drawCurve(DrawContext context, int event)
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         if (context.pass != 0)
            return;

         if (!tableBuilt)
            return;

         ViewTransform transformer = context.transform;
         Graphics2D g = context.graphics;

         g.setStroke(Strokes.curveStroke);
         g.setColor(color);

         // 깊이별 속도 곡선
         double spm = transformer.getScaleX();                //  x 축 스케일
         double x0 = transformer.getOffsetX();                //  x 축 오프셋
         double spms = transformer.getScaleY();               //  y 축 스케일
         double ordinate0 = transformer.getOffsetY();         //  y 축 오프셋
         int x1, x2, y1, y2;

         int lengthParts = 7;
         int halfParts = lengthParts / 2;
         int index = 1;

         while (index < travelTable.length)
            {
            x1 = (int) (spm * travelTable[index - 1] + x0);
            x2 = (int) (spm * travelTable[index] + x0);

            double distance1 = tableStep * (index - 1);
            double distance2 = tableStep * index;

            y1 = (int) (spms * distance1 + ordinate0);
            y2 = (int) (spms * distance2 + ordinate0);

            try {
            g.drawLine(x1, y1, x2, y2);
            index++;
            if (guard)
               continue;
            return;
            }
            catch (Exception e) { throw wrapException(e); }
            } // end loop
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end drawCurve

   public void drawLayers(DrawContext context, int event)
      {
      boolean guard = TomographyModel.isGuardClear();

      try
         {
         if (context.pass != 0)
            return;

         ViewTransform transformer = context.transform;
         Graphics2D g = context.graphics;

         g.setStroke(Strokes.layerStroke);
         g.setColor(color);

         // 층 모델: 속도 대 깊이
         double spm = transformer.getScaleX();                //  x 축 스케일
         double x0 = transformer.getOffsetX();                //  x 축 오프셋
         double spms = transformer.getScaleY();               //  y 축 스케일

         double parameterBase = transformer.getOffsetY();     //  y 축 오프셋

         int orbit = 0;
         int px1, px2, py1, py2;
         // 층 경계의 수평선
         while (true)
            {
            if (orbit < lastIndex)
               {
               px1 = (int) (spm * velocities[orbit] + x0);
               px2 = (int) (spm * velocities[orbit + 1] + x0);

               py1 = (int) (spms * layerBottoms[orbit] + parameterBase);
               py2 = py1;

               try {
               g.drawLine(px1, py1, px2, py2);
               orbit++;
               if (!guard)
                  break;
               if (guard)
                  continue;
               }
               catch (Exception e) { throw wrapException(e); }
               }
            orbit = 0;
            break;
            } // end loop

         // 각 층 속도의 수직선 — 마지막 층은 y = 2000 픽셀까지
         do
            {
            if (orbit > lastIndex)
               return;

            px1 = (int) (spm * velocities[orbit] + x0);

            py1 = (int) (spms * layerTops[orbit] + parameterBase);
            py2 = (int) (spms * layerBottoms[orbit] + parameterBase);

            try {
            if (!guard)
               return;
            if (orbit == lastIndex)
               py2 = 2000;
            }
            catch (Exception e) { throw wrapException(e); }

            px2 = px1;
            g.drawLine(px1, py1, px2, py2);
            orbit++;
            } while (guard);
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end drawLayers

   /** drawCurve / drawLayers 의 선분이 잘리지 않도록 화면 좌표 범위를 미리 넓혀 둔다. */
   @Override
   public void extendRanges(Range_Double xRange, Range_Double yRange, int event)
      {
      try
         {
         if (event == EVENT_CURVE)
            {
            if (!tableBuilt)
               return;

            xRange.expandRange(travelTable[0] * 0.90);
            xRange.expandRange(travelTable[travelTable.length - 1] * 1.10);

            yRange.expandRange(-20.0);
            yRange.expandRange(maxDistance + 50);
            }
         if (event == EVENT_LAYERS)
            {
            if (!valid)
               return;

            xRange.expandRange(velocities[0] * 0.90);
            xRange.expandRange(velocities[lastIndex] * 1.10);

            yRange.expandRange(-20.0);
            yRange.expandRange(layerBottoms[lastIndex] * 1.10);
            }
         }
      catch (Exception e)
         { ExceptionMonitor.add(e); }
      } // end applyRanges

   @Override
   public void extendValueRange(Range_Double zRange, int event)
      {
      } // end getZRange

   @Override
   public void prepare(DrawContext context)
      {
      } // end drawPost

   private static Exception wrapException(Exception e)
      {
      return e;
      } // end wrapException

   }
